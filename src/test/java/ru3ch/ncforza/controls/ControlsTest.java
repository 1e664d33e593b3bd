/*
 * Robolectric tests that build the tag switch list and the search bar in a themed context, drive
 * them through their buttons and setters, and check the ids and search events they report. Before
 * each test, setUp fills the group and tag stores with one group that holds tags 1 and 2. One test
 * calls setUp again part-way through to reload tags it had cleared. Results are compared as
 * toString text, so the order of ids and events matters.
 */
package ru3ch.ncforza.controls;

import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import ru3ch.ncforza.R;
import ru3ch.ncforza.data.AppUtils;
import ru3ch.ncforza.data.GroupStore;
import ru3ch.ncforza.data.TagStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the tag switch list and the search bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * The controls are built with this context, and setUp gives AppUtils the same one.
     */
    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Before
    public void setUp() {
        AppUtils.setContext(context);
        // The tests below expect exactly the ids 1 and 2 from the list, both tags sitting in group
        // 1.
        GroupStore.loadGroups("[{\"id\":1,\"name\":\"World\",\"color\":\"#1565C0\"}]");
        TagStore.loadTags("[{\"id\":1,\"gid\":1,\"name\":\"Europe\",\"topic\":\"e\"},"
                + "{\"id\":2,\"gid\":1,\"name\":\"Asia\",\"topic\":\"a\"}]");
    }

    @Test
    public void tagSwitchListTurnsDirtyOnChangesAndCleanOnMode() {
        TagSwitchList list = new TagSwitchList(context, null);
        list.setMode(1);
        list.populate(ids(2));
        // Populating in mode 1 takes the given [2] as the switched-off ids without marking the
        // list dirty.
        assertFalse(list.isDirty());
        assertEquals("[2]", list.getSwitchedOffIdList().toString());

        list.findViewById(R.id.c_tag_switch_list_btn_deselect_all).performClick();
        // Deselect all switches off both tags, reported in id order as [1, 2], and marks the list
        // dirty.
        assertTrue(list.isDirty());
        assertEquals("[1, 2]", list.getSwitchedOffIdList().toString());
        list.setMode(2);
        // A mode change clears the dirty flag, and onTouched sets it again even when given null.
        assertFalse(list.isDirty());
        list.onTouched(null);
        assertTrue(list.isDirty());
    }

    @Test
    public void savedSwitchStateWinsOverTheGivenListOnce() {
        TagSwitchList list = new TagSwitchList(context, null);
        list.setMode(1);
        list.setSavedStateSwitchedOffIdList(ids(1));
        // Saved state set before populate marks the list dirty at once and then overrides the [2]
        // passed to populate.
        assertTrue(list.isDirty());
        list.populate(ids(2));
        assertEquals("[1]", list.getSwitchedOffIdList().toString());

        TagSwitchList empty = new TagSwitchList(context, null);
        // With the tag store empty, the first populate has no tags to show. After setUp reloads
        // the tags, the second populate uses the given [2], so the saved state was used up by the
        // first call.
        TagStore.clear();
        empty.setSavedStateSwitchedOffIdList(ids(1));
        empty.populate(ids(2));
        setUp();
        empty.populate(ids(2));
        assertEquals("[2]", empty.getSwitchedOffIdList().toString());
    }

    @Test
    public void searchBarReportsARepeatedTrimmedQueryAsNotNew() {
        SearchBar bar = new SearchBar(context, null);
        final ArrayList<String> searches = new ArrayList<>();
        bar.setListener(new SearchBar.SearchListener() {
            @Override
            public void onSearch(String value, boolean isNew) {
                searches.add(value + (isNew ? " new" : " again"));
            }
        });
        View button = bar.findViewById(R.id.c_search_bar_imgbtn_search);
        bar.setSearchText("abc");
        button.performClick();
        bar.setSearchText(" abc ");
        // " abc " trims to the previous query, so the event carries "abc" and is not new.
        button.performClick();
        bar.setSearchVisible(false);
        assertFalse(bar.isShown());
        // After hiding and toggling, the next click reports an empty text as new, so the earlier
        // query was not kept across the hide.
        bar.toggle();
        assertTrue(bar.isShown());
        button.performClick();
        assertEquals(Arrays.asList("abc new", "abc again", " new"), searches);
    }

    /**
     * A resizable ArrayList copy, not the fixed-size view that Arrays.asList returns.
     */
    private static ArrayList<Integer> ids(Integer... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }
}
