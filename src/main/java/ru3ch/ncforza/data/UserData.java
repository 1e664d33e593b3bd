/*
 * Holds the user's notification ids, filter ids and a JSON array of temporary news, and converts
 * them to and from one JSON object with keys "not", "fil" and "tns". SaveStore feeds loadFromJson
 * from its "usr" entry and stores what toJson builds. The getters create empty values on demand,
 * so they never return null.
 */
package ru3ch.ncforza.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserData {
    
    private static ArrayList<Integer> notifications;
    private static ArrayList<Integer> filters;
    
    private static JSONArray tempNews;
    
    
    public static ArrayList<Integer> getNotifications() {
        if (notifications == null)
            notifications = new ArrayList<>();
        
        return notifications;
    }
    
    
    /**
     * Copies the given list, so later changes to value do not reach the stored one.
     */
    public static void setNotifications(ArrayList<Integer> value) {
        notifications = new ArrayList<>();
        notifications.addAll(value);
    }
    
    
    /**
     * Keeps the array itself, not a copy, so later puts by the caller show up in toJson.
     */
    public static void setTempNews(JSONArray value) {
        tempNews = value;
    }
    
    
    public static void addTempNews(JSONObject jsonObject) {
        if (tempNews == null)
            tempNews = new JSONArray();
        
        try {
            tempNews.put(jsonObject);
        } catch (Exception ex) {
            Log.e("---- r3i ----", "unable to add temp news json array: " + jsonObject.toString());
        }
    }
    
    
    public static ArrayList<Integer> getFilters() {
        if (filters == null)
            filters = new ArrayList<>();
        
        return filters;
    }
    
    
    public static void setFilters(ArrayList<Integer> value) {
        filters = new ArrayList<>();
        filters.addAll(value);
    }
    
    
    /**
     * A non-integer element ends the loop, leaving the ids read before it.
     */
    private static void loadNotifications(JSONArray value) {
        notifications = new ArrayList<>();
        
        try {
            for (int i = 0; i < value.length(); i++) {
                notifications.add(value.getInt(i));
            }
        } catch (Exception ex) {
            Log.e("---- r3i ----", "error parsing Notifications from JSON string: " + value.toString());
        }
    }
    
    
    /**
     * Absent keys leave the current values untouched, so an object without "fil" keeps the filters
     * already in memory; a key whose value is not an array throws and skips the keys after it.
     */
    public static void loadFromJson(JSONObject jso) {
        try {
            if (jso.has("not"))
                UserData.loadNotifications(jso.getJSONArray("not"));
            
            if (jso.has("fil"))
                UserData.loadFilters(jso.getJSONArray("fil"));
        
            if (jso.has("tns"))
                UserData.setTempNews(jso.getJSONArray("tns"));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("---- r3i ----", "error creating User from JSON", ex);
        }
    }
    
    
    public static JSONArray getTempNews() {
        if (tempNews == null)
            tempNews = new JSONArray();
    
        return tempNews;
    }
    
    
    private static void loadFilters(JSONArray value) {
        filters = new ArrayList<>();
        
        try {
            for (int i = 0; i < value.length(); i++) {
                filters.add(value.getInt(i));
            }
        } catch (Exception ex) {
            Log.e("---- r3i ----", "error parsing Filters from JSON string: " + value.toString());
        }
    }
    
    
    /**
     * Returns null if building fails; the arrays are built from the current lists in list order,
     * e.g. filters [3, 7] become "fil":[3,7].
     */
    public static JSONObject toJson() {
        try {
            JSONObject jso = new JSONObject();
            
            jso.put("not", new JSONArray(UserData.getNotifications()));
            jso.put("fil", new JSONArray(UserData.getFilters()));
            jso.put("tns", UserData.getTempNews());
            
            return jso;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("---- r3i ----", "error converting User to JSON", ex);
            return null;
        }
    }
    
}
