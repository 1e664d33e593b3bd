/*
 * Holds three comma-separated rule lists, set together by loadSettings from strings RemoteConfig
 * reads from its container, plus a clearAll that empties the group, tag and news stores.
 */
package ru3ch.ncforza.data;

import java.util.ArrayList;

public class DisplayRules {
    
    private static ArrayList<String> displayOutsideApp;
    private static ArrayList<String> hideSource;
    private static ArrayList<String> displayInApp;
    
    
    /**
     * Returns null until loadSettings or clear has run.
     */
    public static ArrayList<String> getDisplayOutsideApp() {
        return displayOutsideApp;
    }
    
    public static void loadSettings(String outside, String inside, String hide) {
        displayOutsideApp = AppUtils.splitCsv(outside);
        displayInApp = AppUtils.splitCsv(inside);
        hideSource = AppUtils.splitCsv(hide);
    }
    
    
    public static ArrayList<String> getDisplayInApp() {
        return displayInApp;
    }
    
    
    public static ArrayList<String> getHideSource() {
        return hideSource;
    }
    
    
    /**
     * Replaces each list with an empty one rather than null, so callers can iterate the getters'
     * results without a null check.
     */
    public static void clear() {
        displayOutsideApp = new ArrayList<>();
        displayInApp = new ArrayList<>();
        hideSource = new ArrayList<>();
    }
    
    
    public static void clearAll() {
        GroupStore.clear();
        TagStore.clear();
        NewsStore.clear();
    }
}
