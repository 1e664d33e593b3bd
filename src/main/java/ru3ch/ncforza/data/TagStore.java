/*
 * Keeps the list of tags parsed from a JSON array string, replaced as a whole by loadTags and
 * dropped by clear, with lookups by id or by group id.
 */
package ru3ch.ncforza.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

public class TagStore {
    
    private static boolean loaded;
    
    private static ArrayList<Tag> tags;
    
    
    /**
     * Returns a new empty list while nothing is loaded, so writes to it are lost.
     */
    public synchronized static ArrayList<Tag> getTags() {
        if (tags == null)
            return new ArrayList<>();
        else
            return tags;
    }
    
    
    /**
     * Scans every tag and copies those whose gid equals groupId; an unknown group gives an empty
     * list.
     */
    public synchronized static ArrayList<Tag> getTagsByGroup(int groupId) {
        ArrayList<Tag> groupTags = new ArrayList<>();
        
        for (Tag tag : getTags()) {
            if (tag.getGroupId() == groupId)
                groupTags.add(tag);
        }
        
        return groupTags;
    }
    
    
    /**
     * Parsing stops at the first bad element, keeping the tags read before it; items whose id is 0
     * or less are dropped.
     */
    public static void loadTags(String data) {
        loaded = false;
    
        if (tags == null) {
            tags = new ArrayList<>();
        } else {
            tags.clear();
        }
        
        if (!data.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                
                for (int i = 0; i < jsonArray.length(); i++) {
                    Tag _tag = new Tag(jsonArray.getJSONObject(i));
                    if (_tag.getId() > 0)
                        tags.add(_tag);
                }
            } catch (Exception ex) {
                Log.e("---- r3i ----", "error parsing Tag List from JSON string: " + data);
            }
        }
        
        loaded = true;
    }
    
    
    public static Tag getTagById(int id) {
        for (Tag tag : getTags()) {
            if (tag.getId() == id)
                return tag;
        }
        return null;
    }
    
    
    public static void clear() {
        tags = null;
        loaded = false;
    }
}
