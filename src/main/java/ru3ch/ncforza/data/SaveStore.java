/*
 * Persists user data as one JSON string under the key "data" in EncryptedPreferences, with the
 * user part under "usr" handed to UserData. init opens the store once; loadSaved reads and applies
 * the stored string, or load applies one given by the caller; saveIfChanged writes only when the
 * rebuilt JSON differs from the last string held. reset drops the store and flags so init and
 * loadSaved start over.
 */
package ru3ch.ncforza.data;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import ru3ch.common.EncryptedPreferences;

public class SaveStore {
    
    private static boolean loaded;
    
    private static EncryptedPreferences store;
    
    private static String data;
    
    private static boolean initialized;
    
    
    public static boolean isLoaded() {
        return loaded;
    }
    
    
    /**
     * Returns true in every case; a failure to open the store is swallowed and later reads fall
     * back to defaults.
     */
    public static boolean init(Context context) {
        if (initialized)
            return true;
        
        loaded = false;
        
        try {
            store = new EncryptedPreferences(context, "NCForzaSave", "SAVE_ENCRYPTION_KEY_PLACEHOLDER", true);
        } catch (Exception e) {
        } finally {
            initialized = true;
        }
        return true;
    }
    
    
    public static boolean load(String json) {
        data = json;
        initialized = true;
        loaded = applyData(data);
        return loaded;
    }
    
    
    /**
     * A missing key is written back with the default so the next read finds it; any exception,
     * including one from an absent store, yields the default.
     */
    private static String readValue(String name, String defaultValue) {
        try {
            String data = store.get(name);
            
            if (data == null) {
                writeValue(name, defaultValue);
                return defaultValue;
            }
            
            return data;
        } catch (Exception ex) {
            return defaultValue;
        }
    }
    
    
    private static void writeValue(String name, String value) {
        try {
            store.put(name, value);
        } catch (Exception ex) {}
    }
    
    
    /**
     * Compares the rebuilt string with the last loaded or saved one; e.g. after a filter id is
     * added the strings differ and the new one is stored.
     */
    public static boolean saveIfChanged() {
        String newData = buildJson().toString();
        
        if (!data.equals(newData)) {
            data = newData;
            writeValue("data", data);
            return true;
        } else {
            return false;
        }
    }
    
    
    private static boolean applyData(String data) {
        if (data == null || data.trim().equals(""))
            return false;
        
        try {
            JSONObject jso = new JSONObject(data);
    
            if (jso.has("usr"))
                UserData.loadFromJson(jso.getJSONObject("usr"));
            
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("---- r3i ----", "save data are invalid: " + data, ex);
            return false;
        }
    }
    
    
    public static void reset() {
        store = null;
        loaded = false;
        initialized = false;
        data = "";
    }
    
    
    public static String getData() {
        return data;
    }
    
    
    /**
     * Reads storage only when nothing is loaded yet; once loaded, it re-applies the string already
     * held.
     */
    public static boolean loadSaved() {
        if (!loaded)
            data = readValue("data", "");
        
        loaded = applyData(data);
        return loaded;
    }
    
    
    private static JSONObject buildJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("usr", UserData.toJson());
            return jsonObject;
        } catch (Exception ex) {
            ex.printStackTrace();
            
            Log.e("---- r3i ----", "error converting data to JSON", ex);
            return new JSONObject();
        }
    }
    
}
