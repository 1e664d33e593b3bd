/*
 * Reads settings from the Google Tag Manager container held by ContainerHolder and pushes them
 * into the data stores. applyConfig loads display rules, then groups, tags and news, each from its
 * own string key; with no container it does nothing.
 */
package ru3ch.ncforza.data;

import android.util.Log;

import ru3ch.common.ContainerHolder;
import ru3ch.common.NetworkUtil;

public class RemoteConfig {
    
    /**
     * Unwraps the holder's container, giving null when no holder exists yet.
     */
    private static com.google.android.gms.tagmanager.Container getContainer() {
        com.google.android.gms.tagmanager.ContainerHolder container = ContainerHolder.getContainer();
        return container == null ? null : container.getContainer();
    }
    
    
    public static void applyConfig() {
        if (getContainer() == null)
            return;
        
        DisplayRules.loadSettings(
                getContainer().getString("display-outside-app"),
                getContainer().getString("display-in-app"),
                getContainer().getString("hide-source"));
        
        GroupStore.loadGroups(getContainer().getString("groups"));
        TagStore.loadTags(getContainer().getString("tags"));
        NewsStore.loadNews(getContainer().getString("news"));
    }
    
    
    public static boolean hasGroups() {
        return getContainer() != null
                && !getContainer().getString("groups").equals("");
    }
    
    
    /**
     * Asks for a refresh only when a holder exists and the network is up, returning whether the
     * request was made, not whether new values arrived.
     */
    public static boolean refreshContainer() {
        com.google.android.gms.tagmanager.ContainerHolder container = ContainerHolder.getContainer();
        
        if (container == null || !NetworkUtil.isNetworkAvailable(AppUtils.getContext()))
            return false;
        
        Log.i("---- r3i ----", "refreshing Google Tag Manager container - last refresh: "
                + AppUtils.formatDateTime(getLastRefreshTime()));
        
        container.refresh();
        return true;
    }
    
    
    /**
     * Returns 0 when no container exists.
     */
    public static long getLastRefreshTime() {
        return getContainer() != null
                ? getContainer().getLastRefreshTime()
                : 0;
    }
}
