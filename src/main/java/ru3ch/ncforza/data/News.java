/*
 * Turns one JSON news object into an item with a title, HTML-rendered text, link, image link, tag
 * ids, a display host and a date derived from its id. Any failure while reading sets id to 0,
 * which NewsStore treats as invalid.
 */
package ru3ch.ncforza.data;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class News {
    
    private long id;
    private String title;
    private Spanned text;
    private String url;
    private String imageUrl;
    private String host;
    private ArrayList<Integer> tags;
    private Date date;
    
    
    public News(JSONObject jsonObject) {
        try {
            id = jsonObject.getLong("id");
            title = jsonObject.getString("title");
            // The text is kept as a rendered Spanned, so NewsStore's text search works on the
            // rendered characters.
            text = Html.fromHtml(jsonObject.getString("text"));
            url = jsonObject.getString("url");
            imageUrl = jsonObject.getString("imageurl");
            tags = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("tags");
            for (int i = 0; i < jsonArray.length(); i++) {
                tags.add(jsonArray.getInt(i));
            }
            
            host = !url.isEmpty()
                    ? new URL(url).getHost().replace("www.", "")
                    : url;
            
            // The id doubles as a timestamp: its digits are read as yyyyMMddHHmm, and ids that do
            // not parse get the current time.
            date = AppUtils.parseDate(String.valueOf(id), AppUtils.compactDateFormat());
        } catch (Exception ex) {
            id = 0;
            Log.e("---- r3i ----", "error creating News from JSON");
        }
    }
    
    
    public long getId() {
        return id;
    }
    
    
    public String getTitle() {
        return title;
    }
    
    
    public Spanned getText() {
        return text;
    }
    
    
    public String getUrl() {
        return url;
    }
    
    
    public String getImageUrl() {
        return imageUrl;
    }
    
    
    public ArrayList<Integer> getTags() {
        return tags;
    }
    
    
    public String getSource() {
        return host;
    }
    
    
    public Date getDate() {
        return date;
    }
}
