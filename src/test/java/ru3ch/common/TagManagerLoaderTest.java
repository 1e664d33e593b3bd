/*
 * Checks which callback TagManagerLoader.load reports. With no container path property set it must
 * report failure. With the property naming a file whose JSON holds one group, it must report
 * success once that group is stored.
 */
package ru3ch.common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import ru3ch.ncforza.AppHost;
import ru3ch.ncforza.callbacks.SelectionCallback;
import ru3ch.ncforza.data.AppUtils;
import ru3ch.ncforza.data.GroupStore;

import static org.junit.Assert.assertEquals;

/**
 * How the Tag Manager loader hands a loaded container to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TagManagerLoaderTest {
    private final ArrayList<String> calls = new ArrayList<>();
    private final SelectionCallback listener = new SelectionCallback() {
        @Override
        public void onLoadSucceeded() {
            // Records the group count at the moment of success, so the assertion also proves
            // GroupStore was filled before the callback ran.
            calls.add("loaded " + GroupStore.getGroups().size());
        }

        @Override
        public void onLoadFailed() {
            calls.add("failed");
        }
    };

    @Before
    public void setUp() {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Keeps one test's container path from reaching a later test; the failure case depends on
        // the property being absent.
        System.clearProperty("tagmanager.container");
    }

    @Test
    public void containerWithoutGroupsFails() {
        TagManagerLoader.load(RuntimeEnvironment.getApplication(), listener, true);
        // Runs the main looper and pending work so the callback has fired before the list is
        // checked.
        AppHost.settle();
        assertEquals("[failed]", calls.toString());
    }

    @Test
    public void forcedReloadSucceedsOnlyWhenTheRefreshedContainerComes() throws IOException {
        File server = File.createTempFile("container", ".json");
        try (FileWriter writer = new FileWriter(server)) {
            writer.write("{\"groups\":[{\"id\":1,\"name\":\"World\",\"color\":\"#1565C0\"}]}");
        }
        System.setProperty("tagmanager.container", server.getPath());
        TagManagerLoader.load(RuntimeEnvironment.getApplication(), listener, true);
        AppHost.settle();
        assertEquals("[loaded 1]", calls.toString());
        server.delete();
    }
}
