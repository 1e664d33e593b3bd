/*
 * Keeps the current list of groups parsed from a JSON array string, replaced as a whole by
 * loadGroups and dropped by clear. Lookups go through getGroups, which hands out an empty list
 * when nothing is loaded.
 */
package ru3ch.ncforza.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

public class GroupStore {
    
    private static boolean loaded;
    
    
    private static ArrayList<Group> groups;
    
    
    /**
     * Before any load, or after clear, a new empty list is returned each time, so items added to
     * it are not kept.
     */
    public synchronized static ArrayList<Group> getGroups() {
        if (groups == null)
            return new ArrayList<>();
        else
            return groups;
    }
    
    
    public static Group getGroupById(int id) {
        for (Group group : getGroups()) {
            if (group.getId() == id)
                return group;
        }
        return null;
    }
    
    
    /**
     * The list is cleared first, so a parse error part-way leaves only the groups read before it;
     * objects whose id came out as 0 or less are skipped.
     */
    public static void loadGroups(String data) {
        loaded = false;
    
        if (groups == null) {
            groups = new ArrayList<>();
        } else {
            groups.clear();
        }
        
        if (!data.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                
                for (int i = 0; i < jsonArray.length(); i++) {
                    Group _group = new Group(jsonArray.getJSONObject(i));
                    if (_group.getId() > 0)
                        groups.add(_group);
                }
            } catch (Exception ex) {
                Log.e("---- r3i ----", "error parsing Group List from JSON string: " + data);
            }
        }
    
        loaded = true;
    }
    
    
    public static void clear() {
        groups = null;
        loaded = false;
    }
}
