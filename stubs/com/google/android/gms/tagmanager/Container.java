/*
 * Stand-in for Google Tag Manager's Container (Play services, which no registry serves): the
 * container's values, read from a JSON object of keys and values.
 */
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final JSONObject values;
    private final long lastRefreshTime;

    Container(JSONObject values, long lastRefreshTime) {
        this.values = values;
        this.lastRefreshTime = lastRefreshTime;
    }

    /**
     * The value as text: a JSON array or object as its JSON text, "" when the key is absent.
     */
    public String getString(String key) {
        return values.optString(key, "");
    }

    /**
     * When the container last came from the server, 0 for the default container.
     */
    public long getLastRefreshTime() {
        return lastRefreshTime;
    }
}
