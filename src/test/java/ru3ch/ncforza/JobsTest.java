/*
 * Drives MainActivity end to end through AppHost: each test starts the activity, lets it settle,
 * reads the screen as text lines and clicks views by their text, then checks the screen, UserData,
 * SaveStore, started intents and logs. The published container is a temp JSON file whose path goes
 * in the tagmanager.container property. serve rewrites it mid-test so a retry or refresh sees new
 * content, and deleting it makes loading fail. saveUser writes a finished-welcome save before
 * start, so those tests open on the news list instead of the welcome screen.
 */
package ru3ch.ncforza;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.firebase.jobdispatcher.JobParameters;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru3ch.common.AdViewer;
import ru3ch.ncforza.data.DisplayRules;
import ru3ch.ncforza.data.SaveStore;
import ru3ch.ncforza.data.UserData;
import ru3ch.ncforza.services.InstanceIdService;
import ru3ch.ncforza.services.MessageJobService;
import ru3ch.ncforza.services.MessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each of the app's jobs, driven as a user drives the app, then the error paths the
 * jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Robolectric's application, used for the package manager, system services, shared preferences
     * and the record of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); stays null in a test that never starts the activity, which tearDown checks.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Temp file read as the published container; the app only finds it once serve has put its path
     * in the property.
     */
    private File server;

    /**
     * Play services are installed and container(3) is served for every test, so a test starts with
     * three news unless it deletes the file or serves another container before start().
     */
    @Before
    public void setUp() throws IOException {
        // a process starts with empty static stores
        SaveStore.reset();
        DisplayRules.clearAll();
        UserData.setNotifications(new ArrayList<Integer>());
        UserData.setFilters(new ArrayList<Integer>());
        UserData.setTempNews(new JSONArray());
        AppHost.installPlayServices();
        server = File.createTempFile("container", ".json");
        serve(container(3));
    }

    /**
     * Destroys whichever activity start() made last, since several tests destroy one and start
     * another, then removes the property and file so nothing carries into the next test.
     */
    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
        System.clearProperty("tagmanager.container");
        server.delete();
    }

    // ---- jobs ----

    @Test
    public void firstStartShowsWelcomeAndLaterStartsShowTheNews() {
        // turned while the first start still loads the save: only the new activity restores
        List<Runnable> loads = new ArrayList<>();
        // Queues every AsyncTask instead of running it, so the save load begun by the first
        // activity is still pending when recreate() replaces that activity.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        start();
        controller.recreate();
        // Restores the default executor, then runs the queued loads by hand in the order they were
        // submitted.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable load : loads)
            load.run();
        settle();
        // No save has been written yet, so the welcome screen with its Ready button is expected.
        assertTrue(screen().contains("Welcome"));
        assertTrue(screen().contains("[Ready]"));
        controller.pause().stop().destroy();

        // With a save present, a fresh start skips the welcome and opens on the news list of
        // container(3).
        saveUser("[]");
        start();
        assertEquals("News", screen().get(0));
        assertTrue(screen().contains("News 0"));
    }

    @Test
    public void welcomeOpensCookiePolicyAndReadySavesAndSubscribesTheChosenTopics() throws Exception {
        start();
        click("Cookie policy");
        assertEquals("https://example.com/cookie-policy", nextStartedActivity().getDataString());
        // AppHost.screen appends each switch's state to its tag's line; all three tags start on.
        assertEquals(Arrays.asList("Welcome", "This app and the pages it opens use cookies.", "[Cookie policy]",
                "Notifications", "Choose the tags whose news you want to be notified of.", "[Select all]",
                "[Deselect all]", "World", "Europe [on]", "Asia [on]", "Sport", "Football [on]", "[Ready]"), screen());

        // Asia has id 2 in container(), so the stored notification list holds the id of the tag
        // switched off while the other topics stay subscribed.
        touch(switchOf("Asia"));
        click("Ready");
        assertEquals("News", screen().get(0));
        assertTrue(screen().contains("News 0"));
        assertEquals("[2]", UserData.getNotifications().toString());
        assertTrue(SaveStore.getData().contains("\"not\":[2]"));
        assertTrue(logged("FirebaseMessaging", "subscribed to europe"));
        assertTrue(logged("FirebaseMessaging", "unsubscribed from asia"));
    }

    @Test
    public void defaultContainerSaysNoInternetUntilRetryLoadsThePublishedOne() throws IOException {
        saveUser("[]");
        // No container file exists at start, so the load fails and the screen offers Retry while
        // the progress bar stays visible.
        server.delete();
        start();
        assertTrue(screen().contains("No internet connection"));
        assertTrue(screen().contains("[Retry]"));
        assertEquals(View.VISIBLE, activity().findViewById(R.id.main_pb_loading).getVisibility());

        // Serving the file again lets Retry load it; News 2 is the third and last item of
        // container(3).
        serve(container(3));
        click("Retry");
        assertTrue(screen().contains("News 2"));
        assertFalse(screen().contains("No internet connection"));
        assertEquals(View.GONE, activity().findViewById(R.id.main_pb_loading).getVisibility());

        // A fourth news item only exists in container(4), so seeing News 3 proves the refresh menu
        // re-read the file.
        serve(container(4));
        shadowOf(activity()).clickMenuItem(R.id.action_refresh);
        settle();
        assertTrue(screen().contains("News 3"));
    }

    @Test
    public void comingBackToTheAppRefreshesAContainerWithoutGroups() throws IOException {
        saveUser("[]");
        server.delete();
        start();
        assertTrue(screen().contains("No internet connection"));
        serve(container(3));
        // A pause then resume drives coming back to the app; with no groups loaded yet, the resume
        // must load the file that now exists.
        controller.pause().resume();
        settle();
        assertTrue(screen().contains("News 2"));
    }

    @Test
    public void newsListShowsPushedNewsFirstThenTwentyAtATime() throws Exception {
        // news() gives ids 201801010900 and 201801010950, both above the container's 201801010059
        // down to 201801010035; the expected order matches descending id.
        JSONArray pushed = new JSONArray()
                .put(news(900, "Pushed older", "https://example.org/p1", 1))
                .put(news(950, "Pushed newer", "https://example.org/p2", 1));
        saveUser(pushed.toString());
        serve(container(25));
        start();
        List<String> screen = screen();
        assertEquals("Pushed newer", titles().get(0));
        assertTrue(screen.indexOf("Pushed older") < screen.indexOf("News 0"));
        // 2 pushed plus 25 served gives 27 news; the first page shows 20, and Load more adds the
        // other 7, after which the button is gone.
        assertEquals(20, titles().size());
        assertTrue(screen.contains("[Load more]"));

        click("Load more");
        assertEquals(27, titles().size());
        assertFalse(screen().contains("[Load more]"));

        // a card: title, text, tag labels in their group's colour, source host, date
        int card = screen().indexOf("News 0");
        // News 0 has tag 0 % 3 + 1 = 1, Europe, and a host in neither special list, so its source
        // line is shown.
        assertEquals(Arrays.asList("News 0", "Text 0", "Europe", "Source: example.org", "Jan 1, 2018", "[View]"),
                screen().subList(card, card + 6));
        TextView label = (TextView) find("Europe");
        // Europe belongs to group World, colour #1565C0, read back as opaque ARGB 0xFF1565C0;
        // Football belongs to Sport, #C62828.
        assertEquals(0xFF1565C0, ((android.graphics.drawable.GradientDrawable) label.getBackground()).getColor().getDefaultColor());
        label = (TextView) find("Football");
        assertEquals(0xFFC62828, ((android.graphics.drawable.GradientDrawable) label.getBackground()).getColor().getDefaultColor());
        // News 1's host is the one listed under hide-source, so its card lacks the source line and
        // the date sits three lines after the title instead of four.
        int hidden = screen().indexOf("News 1");
        assertEquals("Jan 1, 2018", screen().get(hidden + 3));
    }

    @Test
    public void cardOpensItsLinkInAppOrOutsideAndItsImageOpensTheImage() {
        saveUser("[]");
        start();
        // News 0's host is in neither list, so it opens in the in-app browser.
        click("News 0");
        assertEquals("Browser", screen().get(0));
        assertEquals("https://example.org/0", shadowOf(webView()).getLastLoadedUrl());

        activity().onBackPressed();
        settle();
        // News 2's host is listed under display-outside-app, so it starts an outside intent and
        // the news list stays.
        click("News 2");
        assertEquals("https://outside.example/2", nextStartedActivity().getDataString());
        assertEquals("News", screen().get(0));

        // findViewById returns the first image view, News 0's card, whose imageurl is the only
        // non-empty one in container().
        activity().findViewById(R.id.c_news_img_image).performClick();
        settle();
        assertEquals("https://example.org/0.png", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void searchFiltersByTitleOrTextInAnyCaseAndClosingShowsAll() {
        saveUser("[]");
        start();
        shadowOf(activity()).clickMenuItem(R.id.action_search);
        settle();
        // Upper-case NEWS 1 still matches News 1, and text 2 matches the body Text 2, so title and
        // text are both searched regardless of case.
        search("NEWS 1");
        assertEquals(Arrays.asList("News 1"), titles());
        search("text 2");
        assertEquals(Arrays.asList("News 2"), titles());

        // The search menu item toggles: a second click closes the bar and all three news return.
        shadowOf(activity()).clickMenuItem(R.id.action_search);
        settle();
        assertEquals(Arrays.asList("News 0", "News 1", "News 2"), titles());
    }

    @Test
    public void filterHidesNewsWhoseTagsAreAllOffAndSavesTheChoice() {
        saveUser("[]");
        start();
        activity().findViewById(R.id.main_fab_filter).performClick();
        settle();
        assertTrue(screen().contains("Filter"));
        // After Deselect all only Europe is switched back on, so News 1 (Asia) and News 2
        // (Football) are hidden. The ids of the off tags, 2 and 3, are stored and saved when back
        // closes the filter.
        click("Deselect all");
        touch(switchOf("Europe"));
        activity().onBackPressed();
        settle();

        assertFalse(screen().contains("Filter"));
        assertEquals(Arrays.asList("News 0"), titles());
        assertEquals("[2, 3]", UserData.getFilters().toString());
        assertTrue(SaveStore.getData().contains("\"fil\":[2,3]"));
    }

    @Test
    public void leavingNotificationPreferencesSavesAndResubscribes() {
        saveUser("[]");
        start();
        shadowOf(activity()).clickMenuItem(R.id.action_preferences);
        settle();
        assertEquals("Notifications", screen().get(0));
        // Turning every tag off stores all three ids once back leaves the screen; football's
        // unsubscribe is the one checked in the log.
        click("Deselect all");
        activity().onBackPressed();
        settle();

        assertEquals("News", screen().get(0));
        assertEquals("[1, 2, 3]", UserData.getNotifications().toString());
        assertTrue(SaveStore.getData().contains("\"not\":[1,2,3]"));
        assertTrue(logged("FirebaseMessaging", "unsubscribed from football"));
    }

    @Test
    public void aboutShowsTheVersionAndItsButtonsStartTheirIntents() {
        saveUser("[]");
        start();
        shadowOf(activity()).clickMenuItem(R.id.action_about);
        settle();
        assertTrue(screen().contains("Version 1.0"));

        click("Mail");
        // With no activity able to handle the mail intent, Mail starts nothing.
        assertNull("no mail app", shadowOf(app).getNextStartedActivity());
        // Registers a component with a SENDTO mailto filter so the same click now resolves and
        // starts the compose intent.
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        click("Mail");
        Intent mail = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@example.com", mail.getDataString());
        assertEquals("About the news app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String[][] links = {{"Facebook", "https://example.com/facebook-page"},
                {"Google+", "https://example.com/google-plus-page"},
                {"Apps", "https://example.com/developer-apps"}, {"Donate", "https://example.com/donate"}};
        // Each remaining button must start an intent for exactly its link.
        for (String[] link : links) {
            click(link[0]);
            assertEquals(link[1], nextStartedActivity().getDataString());
        }
    }

    @Test
    public void browserShowsErrorsRefreshesOpensOutsideAndWalksBackFirst() {
        saveUser("[]");
        start();
        click("News 0");
        WebView web = webView();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Feeds a load error straight into the page's WebViewClient so the error image and message
        // appear.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", "https://example.org/0");
        settle();
        assertEquals(View.VISIBLE, activity().findViewById(R.id.browser_img_error).getVisibility());
        assertTrue(screen().contains("The page can't be loaded"));

        shadowOf(activity()).clickMenuItem(R.id.action_refresh_browser);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Offline, the refresh item no longer reloads, so the count stays at 1.
        offline();
        shadowOf(activity()).clickMenuItem(R.id.action_refresh_browser);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        shadowOf(activity()).clickMenuItem(R.id.action_open_url);
        assertEquals("https://example.org/0", nextStartedActivity().getDataString());

        // While the page can go back, back walks the page history and stays in the browser; once
        // it can't, back returns to the news list.
        shadowOf(web).setCanGoBack(true);
        activity().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("Browser", screen().get(0));
        shadowOf(web).setCanGoBack(false);
        activity().onBackPressed();
        settle();
        assertEquals("News", screen().get(0));
    }

    @Test
    public void pushPostsANotificationWhoseNewsJoinsTheList() throws Exception {
        start();
        // Ready ends the welcome so the activity is on the news list before the push arrives.
        click("Ready");
        Intent push = new Intent(app, MessagingService.class)
                .putExtra("news", news(999, "Pushed", "https://example.org/pushed", 1).toString())
                .putExtra("gcm.notification.title", "Breaking")
                .putExtra("gcm.notification.body", "Something happened");
        // The extras carry the news JSON and the notification title and body that the posted
        // notification shows.
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Breaking", shadowOf(notification).getContentTitle());
        // Delivers the notification's saved intent to the running activity, as tapping it would;
        // the pushed news then heads the list.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        settle();
        assertEquals("Pushed", titles().get(0));

        // Opening the same notification a second time must not add the news again, either to the
        // list or to the saved data.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        settle();
        assertEquals(1, Collections.frequency(titles(), "Pushed"));
        String saved = SaveStore.getData();
        assertTrue(saved.contains("\"Pushed\"") && saved.indexOf("\"Pushed\"") == saved.lastIndexOf("\"Pushed\""));

        // a push with data alone still posts a notification
        manager.cancelAll();
        // Notifications were cancelled just before, so a count of one is this push alone, which
        // has no title or body extras and an empty url.
        Robolectric.buildService(MessagingService.class, new Intent(app, MessagingService.class)
                .putExtra("news", news(998, "Data only", "", 1).toString())).create().startCommand(0, 2);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void userDataIsSavedEncryptedAndReadBackOnTheNextStart() {
        // Filters 2 and 3 go into the save, then the in-memory list is emptied, so [2, 3] after
        // start can only come from reading the save back.
        saveUser("[]", 2, 3);
        UserData.setFilters(new ArrayList<Integer>());
        start();
        assertEquals("[2, 3]", UserData.getFilters().toString());
        assertEquals(Arrays.asList("News 0"), titles());
        // The raw preferences must not show the key fil, which the saved data itself contains.
        String stored = app.getSharedPreferences("NCForzaSave", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored.contains("fil"));
    }

    @Test
    public void recreatedActivityKeepsScreenSearchFilterAndCount() throws IOException {
        saveUser("[]");
        serve(container(25));
        start();
        shadowOf(activity()).clickMenuItem(R.id.action_about);
        settle();
        // recreate() replaces the activity with a new one, so each check after it proves the state
        // was restored.
        controller.recreate();
        settle();
        assertEquals("About", screen().get(0));
        activity().onBackPressed();
        settle();

        shadowOf(activity()).clickMenuItem(R.id.action_search);
        settle();
        search("News 1");
        controller.recreate();
        settle();
        assertTrue(screen().contains("> News 1"));
        // In container(25), News 1 and News 10 to News 19 contain "News 1", which makes 11 titles.
        assertEquals(11, titles().size());
        shadowOf(activity()).clickMenuItem(R.id.action_search);
        settle();

        // Load more shows all 25 before the filter opens, so the count after recreate shows the
        // loaded page survived too.
        click("Load more");
        activity().findViewById(R.id.main_fab_filter).performClick();
        settle();
        click("Deselect all");
        controller.recreate();
        settle();
        assertTrue(screen().contains("Europe [off]"));
        // While the filter stays open, Deselect all hides no news yet; the choice is stored only
        // on back.
        assertEquals(25, titles().size());
        activity().onBackPressed();
        settle();
        assertEquals("[1, 2, 3]", UserData.getFilters().toString());
    }

    @Test
    public void adsStayHiddenWithoutFillAndOnlyNewsAndBrowserAllowThem() {
        saveUser("[]");
        start();
        // The AdViewer's disabled flag shows which screens allow ads; with no ad fill the ad view
        // stays GONE even when ads are enabled.
        AdViewer ads = (AdViewer) activity().findViewById(R.id.main_ad_viewer);
        assertFalse(ads.isDisabled());
        assertEquals(View.GONE, activity().findViewById(R.id.adView).getVisibility());
        shadowOf(activity()).clickMenuItem(R.id.action_about);
        settle();
        assertTrue(ads.isDisabled());
        activity().onBackPressed();
        settle();
        click("News 0");
        assertFalse(ads.isDisabled());
        assertEquals(View.GONE, activity().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void backReturnsToTheNewsAndLeavesFromWelcome() {
        saveUser("[]");
        start();
        shadowOf(activity()).clickMenuItem(R.id.action_about);
        settle();
        assertEquals("About", screen().get(0));
        activity().onBackPressed();
        settle();
        assertEquals("News", screen().get(0));
        assertFalse(activity().isFinishing());

        // Destroying the activity, resetting the store and clearing the NCForzaSave preferences
        // leaves the next start with no save. It opens on Welcome, where back finishes the
        // activity.
        controller.pause().stop().destroy();
        SaveStore.reset();
        app.getSharedPreferences("NCForzaSave", Context.MODE_PRIVATE).edit().clear().commit();
        start();
        assertEquals("Welcome", screen().get(0));
        activity().onBackPressed();
        assertTrue(activity().isFinishing());
    }

    @Test
    public void servicesLogTheTokenAndEndTheJobAtOnce() {
        // The log line must carry a token, so a null one fails the test.
        Robolectric.buildService(InstanceIdService.class).create().startCommand(0, 1);
        assertTrue(logged("MyFirebaseIIDService", "Refreshed token: "));
        assertFalse(logged("MyFirebaseIIDService", "Refreshed token: null"));
        // An empty JobParameters is enough here; a false return from onStartJob means the job has
        // no work left.
        assertFalse(new MessageJobService().onStartJob(new JobParameters() {
        }));
    }

    // ---- error paths ----

    @Test
    public void withoutPlayServicesItSaysSoAndEnds() {
        // Removing the package installed in setUp makes the activity show a dialog; cancelling it
        // must finish the activity.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        settle();
        assertTrue(activity().isFinishing());
    }

    @Test
    public void readyOfflineSaysNoInternetAndStaysOnWelcome() {
        start();
        // The welcome loads online, then Ready is pressed offline; nothing may be saved.
        offline();
        click("Ready");
        assertTrue(screen().contains("No internet connection"));
        assertEquals("Welcome", screen().get(0));
        assertEquals("", SaveStore.getData());
    }

    @Test
    public void notificationPreferencesOfflineCantBeChanged() {
        saveUser("[]");
        start();
        shadowOf(activity()).clickMenuItem(R.id.action_preferences);
        settle();
        click("Deselect all");
        // Going offline after the change but before back makes leaving the screen refuse it, so
        // the notification list keeps the empty value from setUp.
        offline();
        activity().onBackPressed();
        settle();
        assertTrue(screen().contains("Notifications can't be changed without an internet connection"));
        assertEquals("[]", UserData.getNotifications().toString());
    }

    @Test
    public void emptySearchAndNewsWithoutLinkChangeNothing() throws Exception {
        // Id 950 puts No link above the container news, and its empty url gives a card without a
        // View button whose click starts nothing.
        JSONArray pushed = new JSONArray().put(news(950, "No link", "", 1));
        saveUser(pushed.toString());
        start();
        shadowOf(activity()).clickMenuItem(R.id.action_search);
        settle();
        // An empty query keeps all four news.
        search("");
        assertEquals(Arrays.asList("No link", "News 0", "News 1", "News 2"), titles());
        List<String> lines = screen();
        List<String> card = lines.subList(lines.indexOf("No link"), lines.indexOf("News 0"));
        assertFalse(card.toString(), card.contains("[View]") || card.contains("View"));
        click("No link");
        assertEquals("News", screen().get(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- helpers ----

    private void start() {
        controller = AppHost.startMain();
    }

    private MainActivity activity() {
        return controller.get();
    }

    private static void settle() {
        AppHost.settle();
    }

    private List<String> screen() {
        return AppHost.screen(activity());
    }

    /**
     * The titles of the news cards on screen.
     */
    private List<String> titles() {
        // Keeps only lines that begin like a card title in these tests; the screen title News has
        // no trailing space and is left out.
        List<String> titles = new ArrayList<>();
        for (String line : screen())
            if (line.startsWith("News ") || line.startsWith("Pushed") || line.equals("No link"))
                titles.add(line);
        return titles;
    }

    private View find(String text) {
        return find(activity().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that skips views not shown and returns the first TextView with exactly
     * this text, or ImageButton with this content description.
     */
    private static View find(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ImageButton && text.contentEquals(String.valueOf(view.getContentDescription())))
            return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Clicks the view that shows the text, or the nearest clickable view around it.
     */
    private void click(String text) {
        View view = find(text);
        assertNotNull(text, view);
        // Climbs to the nearest clickable ancestor, as a tap on a card's title reaches the card.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /**
     * The switch of a tag in the list of switches that the screen shows.
     */
    private View switchOf(String tag) {
        // The welcome and filter screens share one switch list and preferences uses another, so
        // whichever is shown is searched.
        View list = activity().findViewById(R.id.main_tag_switch_list);
        if (!list.isShown())
            list = activity().findViewById(R.id.preferences_tag_switch_list);
        // The tag's label sits two levels below its row, where the switch is then looked up.
        View row = (View) find(list, tag).getParent().getParent();
        return row.findViewById(R.id.c_tag_switch_sw_switch);
    }

    private void touch(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        // Sends a down and an up at (1,1) so the switch toggles through the same touch path a
        // finger takes, then lets the app react.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    private void search(String query) {
        ((TextView) activity().findViewById(R.id.c_search_bar_etxt_search)).setText(query);
        activity().findViewById(R.id.c_search_bar_imgbtn_search).performClick();
        settle();
    }

    private WebView webView() {
        return (WebView) activity().findViewById(R.id.browser_vw_browser);
    }

    private Intent nextStartedActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private void offline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network as the active one, which these tests use as having
        // no connection.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private static boolean logged(String tag, String text) {
        // Searches every message logged under the tag for the text as a substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text))
                return true;
        return false;
    }

    /**
     * Writes the save that a finished welcome leaves, with these temporary news, through the app's
     * own store.
     */
    private void saveUser(String tempNews, Integer... filters) {
        try {
            // saveIfChanged writes these news and filters; the final reset drops the in-memory
            // copy so the next start must read the save from storage.
            SaveStore.reset();
            SaveStore.init(app);
            UserData.setTempNews(new JSONArray(tempNews));
            UserData.setFilters(new ArrayList<>(Arrays.asList(filters)));
            SaveStore.saveIfChanged();
            SaveStore.reset();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void serve(String json) throws IOException {
        try (FileWriter writer = new FileWriter(server)) {
            writer.write(json);
        }
        System.setProperty("tagmanager.container", server.getPath());
    }

    private static JSONObject news(int id, String title, String url, int tag) throws Exception {
        // Ids are 201801010000 plus the given number, so 999 gives 201801010999; the text is "Text
        // of " plus the title, with a single tag.
        return new JSONObject().put("id", 201801010000L + id).put("title", title).put("text", "Text of " + title)
                .put("url", url).put("imageurl", "").put("tags", new JSONArray().put(tag));
    }

    /**
     * Groups World (Europe, Asia) and Sport (Football); news "News i" with the tag i % 3 + 1, the
     * first one newest; links of news 2 open outside, of news 1 hide their source.
     */
    static String container(int count) {
        try {
            JSONArray news = new JSONArray();
            for (int i = 0; i < count; i++) {
                // i = 1 and i = 2 get the hosts named under hide-source and display-outside-app
                // below; all other news share a third host.
                String host = i == 2 ? "outside.example" : i == 1 ? "hidden.example" : "example.org";
                // Ids fall by one from 201801010059, so News 0 is newest; tags cycle 1, 2, 3
                // (Europe, Asia, Football), and only News 0 has an image url.
                news.put(new JSONObject().put("id", 201801010059L - i).put("title", "News " + i)
                        .put("text", "Text " + i).put("url", "https://" + host + "/" + i)
                        .put("imageurl", i == 0 ? "https://example.org/0.png" : "")
                        .put("tags", new JSONArray().put(i % 3 + 1)));
            }
            // display-in-app is left empty in every container these tests serve.
            return new JSONObject()
                    .put("display-outside-app", "outside.example")
                    .put("display-in-app", "")
                    .put("hide-source", "hidden.example")
                    .put("groups", new JSONArray()
                            .put(new JSONObject().put("id", 1).put("name", "World").put("color", "#1565C0"))
                            .put(new JSONObject().put("id", 2).put("name", "Sport").put("color", "#C62828")))
                    .put("tags", new JSONArray()
                            .put(new JSONObject().put("id", 1).put("gid", 1).put("name", "Europe").put("topic", "europe"))
                            .put(new JSONObject().put("id", 2).put("gid", 1).put("name", "Asia").put("topic", "asia"))
                            .put(new JSONObject().put("id", 3).put("gid", 2).put("name", "Football").put("topic", "football")))
                    .put("news", news)
                    .toString();
        } catch (Exception e) {
            // JSON errors become an AssertionError so callers need no checked exception.
            throw new AssertionError(e);
        }
    }
}
