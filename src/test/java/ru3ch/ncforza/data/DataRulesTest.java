/*
 * Robolectric tests of the data layer. They cover the news, group and tag stores fed JSON text,
 * the UserData lists and their JSON form, SaveStore's encrypted save into the NCForzaSave
 * preferences, EncryptedPreferences on its own, and the AppUtils helpers. The stores and UserData
 * are reached through static calls, so setUp resets display rules, the save store and the three
 * UserData lists before each test. The news helper builds ids as 2018-01-01 00:00 plus a minute
 * offset in yyyyMMddHHmm form, so a larger offset means a newer item.
 */
package ru3ch.ncforza.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import ru3ch.common.EncryptedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules of the stores, the user data and its save, the JSON models and AppUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppUtils.setContext(app);
        // Static state outlives a test, so every test starts with empty notifications, filters and
        // temp news.
        DisplayRules.clearAll();
        SaveStore.reset();
        UserData.setNotifications(new ArrayList<Integer>());
        UserData.setFilters(new ArrayList<Integer>());
        UserData.setTempNews(new JSONArray());
    }

    @Test
    public void filterNewsPassesNewsWithATagOutsideTheFiltersAndMatchesTitleOrTextInAnyCase() throws Exception {
        NewsStore.loadNews(array(news(2, "Alpha", "about <b>Bravo</b>", 1, 2), news(1, "Charlie", "delta", 2)));
        // Alpha passes filter [2] because it also has tag 1. Charlie has only tag 2 and is
        // dropped; with [1, 2] both are dropped.
        assertEquals("[Alpha]", titles(NewsStore.filterNews(list(2), null)));
        assertEquals("[]", titles(NewsStore.filterNews(list(1, 2), null)));
        // The query matches the text inside markup and ignores case, so "BRAVO" finds
        // "<b>Bravo</b>".
        assertEquals("[Alpha]", titles(NewsStore.filterNews(list(), "BRAVO")));
        assertEquals("[Charlie]", titles(NewsStore.filterNews(list(), "charl")));
        // The tag filter still applies with a query, so Charlie's title match does not bring it
        // back.
        assertEquals("[]", titles(NewsStore.filterNews(list(2), "charl")));
        // An empty query filters nothing, the same as null.
        assertEquals("[Alpha, Charlie]", titles(NewsStore.filterNews(list(), "")));
    }

    @Test
    public void tempNewsComeFirstNewestFirstAndArePrunedWhenLoadedOrOlder() throws Exception {
        NewsStore.loadNews(array(news(300, "Loaded newest", "", 1), news(200, "Loaded", "", 1)));
        JSONArray temp = new JSONArray(array(news(100, "Temp old", "", 1), news(400, "Temp", "", 1),
                news(500, "Temp new", "", 1), news(200, "Loaded", "", 1)));
        NewsStore.loadTempNews(temp);
        // Temp items come first, sorted newest first (500, 400, 200, 100), even the one older than
        // the loaded items and the one sharing a loaded id. The loaded items follow in their given
        // order.
        assertEquals("[Temp new, Temp, Loaded, Temp old, Loaded newest, Loaded]",
                titles(NewsStore.filterNews(list(), null)));

        // Only 400 and 500 survive: 100 is older than the loaded items and 200 is already loaded.
        // The kept array keeps the input order, so "Temp" (400) is first, and the store's temp
        // list is replaced by it.
        JSONArray kept = NewsStore.filterTempNews(temp);
        assertEquals(2, kept.length());
        assertEquals("Temp", kept.getJSONObject(0).getString("title"));
        assertEquals("[Temp new, Temp, Loaded newest, Loaded]", titles(NewsStore.filterNews(list(), null)));
    }

    @Test
    public void addTempNewsRefusesDuplicatesAndBadText() throws Exception {
        // setUp cleared the store, as at a first start: no temp list is loaded
        NewsStore.loadNews(array(news(300, "Loaded", "", 1)));
        assertNotNull(NewsStore.addTempNews(news(500, "Pushed", "", 1).toString()));
        // Duplicates are found by id, not title: 500 is already a temp item and 300 is already
        // loaded, so both give null.
        assertNull(NewsStore.addTempNews(news(500, "Pushed again", "", 1).toString()));
        assertNull(NewsStore.addTempNews(news(300, "Loaded again", "", 1).toString()));
        assertNull(NewsStore.addTempNews("{not json"));
        // The pushed item sits ahead of the loaded one, as temp items always do in filterNews.
        assertEquals("[Pushed, Loaded]", titles(NewsStore.filterNews(list(), null)));
    }

    @Test
    public void modelsBuiltFromBadJsonAreDroppedByTheirStores() throws Exception {
        GroupStore.loadGroups("[{\"id\":1,\"name\":\"Good\",\"color\":\"#FF0000\"},"
                + "{\"id\":2,\"name\":\"Bad colour\",\"color\":\"reddish\"},{\"id\":3,\"color\":\"#00FF00\"}]");
        assertEquals(1, GroupStore.getGroups().size());
        // "#FF0000" becomes an ARGB int with full alpha.
        assertEquals(0xFFFF0000, GroupStore.getGroupById(1).getColor());
        TagStore.loadTags("[{\"id\":1,\"gid\":1,\"name\":\"Good\",\"topic\":\"t\"},{\"id\":2,\"gid\":1,\"name\":\"No topic\"}]");
        // A tag without a topic is dropped from both lookups.
        assertEquals(1, TagStore.getTagsByGroup(1).size());
        assertNull(TagStore.getTagById(2));
        // Unparsable text empties the store rather than keeping the previous groups.
        GroupStore.loadGroups("not json");
        assertTrue(GroupStore.getGroups().isEmpty());

        JSONObject noTags = news(1, "No tags", "", 1);
        noTags.remove("tags");
        // A news item without a tags array is dropped.
        NewsStore.loadNews(array(news(1, "Good", "", 1), noTags));
        assertEquals(1, NewsStore.getNews().size());

        News site = new News(news(5, "Site", "", 1).put("url", "https://www.example.org/a"));
        assertEquals("example.org", site.getSource());
        Calendar date = Calendar.getInstance();
        // Id 201801010005 reads as 2018-01-01 00:05.
        date.setTime(site.getDate());
        assertEquals(2018, date.get(Calendar.YEAR));
        assertEquals(5, date.get(Calendar.MINUTE));
        News noLink = new News(news(5, "No link", "", 1).put("url", ""));
        assertEquals("", noLink.getSource());
        News oddId = new News(news(5, "Odd id", "", 1).put("id", 42));
        // Id 42 cannot be read as a date, so the date falls back to the current time, checked
        // within a minute.
        assertTrue(Math.abs(oddId.getDate().getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void userDataJsonKeepsValuesBeforeABadElementAndAbsentKeysLeaveValues() throws Exception {
        UserData.loadFromJson(new JSONObject("{\"not\":[1,\"x\",3],\"fil\":[2],\"tns\":[{\"id\":7}]}"));
        // Reading stops at the bad "x": the 1 before it is kept and the 3 after it is lost.
        assertEquals("[1]", UserData.getNotifications().toString());
        UserData.loadFromJson(new JSONObject("{}"));
        // Absent keys leave the lists as they were.
        assertEquals("[1]", UserData.getNotifications().toString());
        // toJson writes the keys in the order not, fil, tns.
        assertEquals("{\"not\":[1],\"fil\":[2],\"tns\":[{\"id\":7}]}", UserData.toJson().toString());
    }

    @Test
    public void saveRoundTripsEncryptedAndWritesOnlyChanges() {
        SaveStore.init(app);
        UserData.setFilters(list(4));
        // The first save after a change writes and returns true. A second save with nothing
        // changed returns false.
        assertTrue(SaveStore.saveIfChanged());
        assertFalse(SaveStore.saveIfChanged());
        // Neither keys nor values of the save show "fil" in clear text.
        assertFalse(preferences().getAll().toString().contains("fil"));

        SaveStore.reset();
        UserData.setFilters(list());
        SaveStore.init(app);
        // After a reset and with filters cleared, loading restores the saved [4].
        assertTrue(SaveStore.loadSaved());
        assertEquals("[4]", UserData.getFilters().toString());
    }

    @Test
    public void saveThatWontDecryptOrParseLoadsNothing() {
        SaveStore.init(app);
        UserData.setFilters(list(4));
        SaveStore.saveIfChanged();
        SharedPreferences.Editor editor = preferences().edit();
        // Each stored value is overwritten with the same text, which the save cannot decrypt.
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet())
            editor.putString(entry.getKey(), "bm90IGEgY2lwaGVy");
        editor.commit();

        SaveStore.reset();
        UserData.setFilters(list());
        SaveStore.init(app);
        // loadSaved, load of bad JSON and load of blank text all return false, and the filters
        // stay empty.
        assertFalse(SaveStore.loadSaved());
        assertFalse(SaveStore.load("{not json"));
        assertFalse(SaveStore.load("  "));
        assertEquals("[]", UserData.getFilters().toString());
    }

    @Test
    public void encryptedPreferencesReadOnlyWithTheirKey() {
        EncryptedPreferences plainKeys = new EncryptedPreferences(app, "test", "secret", false);
        plainKeys.put("name", "value");
        assertEquals("value", plainKeys.get("name"));
        // The raw preference does not contain the value in clear text.
        assertFalse(app.getSharedPreferences("test", Context.MODE_PRIVATE).getString("name", "").contains("value"));
        try {
            // With the fourth argument false, reading with another secret throws CryptoException;
            // with true, the same read gives null.
            new EncryptedPreferences(app, "test", "other secret", false).get("name");
            fail("decrypted with another key");
        } catch (EncryptedPreferences.CryptoException expected) {
        }
        assertNull(new EncryptedPreferences(app, "test", "other secret", true).get("name"));
        plainKeys.put("name", null);
        // Putting null leaves nothing to read back.
        assertNull(plainKeys.get("name"));
    }

    @Test
    public void appUtilsSplitsCsvMatchesRulesAndCountsColumns() {
        // Parts are trimmed and empty parts dropped; empty text gives an empty list.
        assertEquals("[a, b]", AppUtils.splitCsv(" a, ,b").toString());
        assertTrue(AppUtils.splitCsv("").isEmpty());
        // "*" matches any text, and any other rule matches as a case-sensitive substring. An empty
        // rule list matches nothing.
        assertTrue(AppUtils.containsAny("https://any.example", new ArrayList<>(Arrays.asList("*"))));
        assertTrue(AppUtils.containsAny("https://one.example/b", new ArrayList<>(Arrays.asList("zz", "one."))));
        assertFalse(AppUtils.containsAny("https://ONE.example", new ArrayList<>(Arrays.asList("one."))));
        assertFalse(AppUtils.containsAny("https://one.example", new ArrayList<String>()));

        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port");
        // Each qualifier change applies to the following call: 360dp portrait gives 1 column,
        // 640dp landscape 2, 1280dp landscape 3.
        assertEquals(1, AppUtils.getColumnCount());
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        assertEquals(2, AppUtils.getColumnCount());
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
        assertEquals(3, AppUtils.getColumnCount());
    }

    private SharedPreferences preferences() {
        // The preferences file the tests expect SaveStore to write.
        return app.getSharedPreferences("NCForzaSave", Context.MODE_PRIVATE);
    }

    private static JSONObject news(int minute, String title, String text, int... tags) throws Exception {
        JSONArray tagArray = new JSONArray();
        for (int tag : tags)
            tagArray.put(tag);
        // Each minute offset also gives a distinct URL.
        return new JSONObject().put("id", 201801010000L + minute).put("title", title).put("text", text)
                .put("url", "https://example.org/" + minute).put("imageurl", "").put("tags", tagArray);
    }

    /**
     * Returns JSON text, since loadNews takes a string.
     */
    private static String array(JSONObject... items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items)
            array.put(item);
        return array.toString();
    }

    private static ArrayList<Integer> list(Integer... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    /**
     * Titles as list text, so the order of news can be compared in one assertion.
     */
    private static String titles(ArrayList<News> news) {
        ArrayList<String> titles = new ArrayList<>();
        for (News item : news)
            titles.add(item.getTitle());
        return titles.toString();
    }
}
