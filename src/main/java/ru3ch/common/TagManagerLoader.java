/*
 * Loads a Google Tag Manager container and reports the outcome to a SelectionCallback, keeping the
 * manager, the latest callback and the force-reload flag in static fields. load starts an
 * asynchronous container load when no manager exists yet or a reload is forced; otherwise it only
 * reapplies the remote config. The result callback stores the holder and registers a listener for
 * later container refreshes. Both paths end in onContainerLoaded, which applies the config and
 * chooses between reporting success and failure.
 */
package ru3ch.common;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

import ru3ch.ncforza.R;
import ru3ch.ncforza.data.RemoteConfig;
import ru3ch.ncforza.callbacks.SelectionCallback;

public class TagManagerLoader {
    private static com.google.android.gms.tagmanager.TagManager tagManager;
    private static SelectionCallback listener;
    private static boolean forceReload;

    public static void load(Context context, final SelectionCallback listener, boolean forceReload) {
        // The listener is replaced on every call, so results of a load already in progress go to
        // the newest caller.
        TagManagerLoader.listener = listener;
        if ((tagManager == null) || forceReload) {
            // The flag is set only when a load starts, so onContainerLoaded sees the value passed
            // to the call that began it.
            TagManagerLoader.forceReload = forceReload;
            try {
                tagManager = com.google.android.gms.tagmanager.TagManager.getInstance(context);
                // the result callback waits at most two seconds for the container
                tagManager.loadContainerPreferNonDefault(context.getString(R.string.gtm_container_id),
                        R.raw.gtm_ncforza_default_container).setResultCallback(new ResultCallback<com.google.android.gms.tagmanager.ContainerHolder>() {
                    @Override
                    public void onResult(com.google.android.gms.tagmanager.ContainerHolder containerHolder) {
                        try {
                            ContainerHolder.setContainer(containerHolder);
                            com.google.android.gms.tagmanager.Container dataLayer = containerHolder.getContainer();
                            // On a failed status the method logs and returns without calling the
                            // SelectionCallback or registering for refreshes.
                            if (!containerHolder.getStatus().isSuccess()) {
                                Log.e("---- r3i ----", "failure loading Google Tag Manager container");
                                return;
                            }
                            ContainerHolder.setContainer(containerHolder);
                            ContainerAvailableHandler.setDataLayer(dataLayer);
                            // Later container refreshes arrive through this listener and run
                            // onContainerLoaded again, so the callback can fire more than once.
                            containerHolder.setContainerAvailableListener(new ContainerAvailableHandler());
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
     * No groups reports a failed load; with groups, a forced reload that starts a container refresh
     * returns and waits for the next container instead of reporting success.
     */
    private static void onContainerLoaded() {
        RemoteConfig.applyConfig();
        Log.i("---- r3i ----", "Google Tag Manager container data loaded " + (RemoteConfig.hasGroups() ? "from cloud" : "from local file"));
        if (!RemoteConfig.hasGroups()) {
            listener.onLoadFailed();
            // Clearing the flag keeps a later refresh from being treated as forced.
            forceReload = false;
        } else {
            // Example: for a forced load that has groups, if refreshContainer returns true the
            // flag is cleared and the method returns. The next onContainerAvailable call then sees
            // forceReload false and reaches onLoadSucceeded.
            if (forceReload && RemoteConfig.refreshContainer()) {
                forceReload = false;
                return;
            }
            listener.onLoadSucceeded();
        }
    }

    private static class ContainerAvailableHandler implements com.google.android.gms.tagmanager.ContainerHolder.ContainerAvailableListener {

        public static void setDataLayer(com.google.android.gms.tagmanager.Container dataLayer) {
        }

        @Override
        public void onContainerAvailable(com.google.android.gms.tagmanager.ContainerHolder containerHolder, String containerVersion) {
            try {
                setDataLayer(containerHolder.getContainer());
                onContainerLoaded();
            } catch (Exception e) {
                Log.e("---- r3i ----", "error loading Google Tag Manager container onContainerAvailable");
            }
        }
    }
}
