package ru3ch.common;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.j;

import java.util.concurrent.TimeUnit;

import ru3ch.ncforza.R;
import ru3ch.ncforza.data.RemoteConfig;
import ru3ch.ncforza.callbacks.SelectionCallback;

/**
 * Loads the Tag Manager container once, or again when forced, and applies remote configuration
 * from it.
 */
public class TagManagerLoader {
    private static com.google.android.gms.b.d tagManager;
    private static SelectionCallback listener;
    private static boolean forceReload;

    public static void load(Context context, final SelectionCallback listener, boolean forceReload) {
        TagManagerLoader.listener = listener;
        // When a container is already loaded and no reload is forced, only the existing config is
        // reapplied.
        if ((tagManager == null) || forceReload) {
            TagManagerLoader.forceReload = forceReload;
            try {
                tagManager = com.google.android.gms.b.d.a(context);
                // the result callback waits at most two seconds for the container
                tagManager.a(context.getString(R.string.gtm_container_id),
                        R.raw.gtm_ncforza_default_container).a(new j<com.google.android.gms.b.b>() {
                    @Override
                    public void a(com.google.android.gms.b.b containerHolder) {
                        try {
                            ContainerHolder.setContainer(containerHolder);
                            com.google.android.gms.b.a_2 dataLayer = containerHolder.c();
                            // A failed result keeps the holder set but registers no handler and
                            // does not notify the listener.
                            if (!containerHolder.b().c()) {
                                Log.e("---- r3i ----", "failure loading Google Tag Manager container");
                                return;
                            }
                            ContainerHolder.setContainer(containerHolder);
                            ContainerAvailableHandler.setDataLayer(dataLayer);
                            containerHolder.a(new ContainerAvailableHandler());
                            onContainerLoaded();
                        } catch (Exception e) {
                            Log.e("---- r3i ----", "error loading Google Tag Manager container onResultCallback");
                        }
                    }
                }, 2, TimeUnit.SECONDS);
            } catch (Exception ex) {
                Log.e("---- r3i ----", "error loading Google Tag Manager container");
            }
        } else
            RemoteConfig.applyConfig();
    }

    /**
     * No groups deselects everything; with groups, a forced reload that starts a container refresh
     * returns and waits for the next container instead of selecting.
     */
    private static void onContainerLoaded() {
        RemoteConfig.applyConfig();
        Log.i("---- r3i ----", "Google Tag Manager container data loaded " + (RemoteConfig.hasGroups() ? "from cloud" : "from local file"));
        if (!RemoteConfig.hasGroups()) {
            // The listener is the one passed to the latest load() call.
            listener.deselectAll();
            forceReload = false;
        } else {
            if (forceReload && RemoteConfig.refreshContainer()) {
                forceReload = false;
                return;
            }
            listener.selectAll();
        }
    }

    private static class ContainerAvailableHandler implements com.google.android.gms.b.b.a_2 {

        /**
         * Takes the data layer and does nothing with it.
         */
        public static void setDataLayer(com.google.android.gms.b.a_2 dataLayer) {
        }

        @Override
        public void a(com.google.android.gms.b.b containerHolder, String containerVersion) {
            try {
                setDataLayer(containerHolder.c());
                onContainerLoaded();
            } catch (Exception e) {
                Log.e("---- r3i ----", "error loading Google Tag Manager container onContainerAvailable");
            }
        }
    }
}
