/*
 * Builds a group with an id, name and color from one JSON object; any missing key or unparseable
 * color sets id to 0, which GroupStore treats as invalid and skips.
 */
package ru3ch.ncforza.data;

import android.graphics.Color;
import android.util.Log;

import org.json.JSONObject;

public class Group {
    
    private int id;
    private String name;
    private int color;
    
    
    public Group(JSONObject jsonObject) {
        try {
            id = jsonObject.getInt("id");
            name = jsonObject.getString("name");
            // Color.parseColor takes strings such as #RRGGBB and throws on anything else.
            color = Color.parseColor(jsonObject.getString("color"));
        } catch (Exception ex) {
            id = 0;
            Log.e("---- r3i ----", "error creating Group from JSON");
        }
    }
    
    
    public int getId() {
        return id;
    }
    
    
    public String getName() {
        return name;
    }
    
    
    public int getColor() {
        return color;
    }
}
