/*
 * Builds a tag from one JSON object: an id, the owning group's id from "gid", a name and a topic.
 * Any missing key sets id to 0, so TagStore skips it.
 */
package ru3ch.ncforza.data;

import android.util.Log;

import org.json.JSONObject;

public class Tag {
    
    private int id;
    private int groupId;
    private String name;
    private String topic;
    
    
    public Tag(JSONObject jsonObject) {
        try {
            id = jsonObject.getInt("id");
            groupId = jsonObject.getInt("gid");
            name = jsonObject.getString("name");
            topic = jsonObject.getString("topic");
        } catch (Exception ex) {
            id = 0;
            Log.e("---- r3i ----", "error creating Tag from JSON");
        }
    }
    
    
    public int getId() {
        return id;
    }
    
    
    public int getGroupId() {
        return groupId;
    }
    
    
    public String getName() {
        return name;
    }
    
    
    public String getTopic() {
        return topic;
    }
    
}
