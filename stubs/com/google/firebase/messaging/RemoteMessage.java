/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which no registry serves: a push made from
 * the extras of the intent that brought it. The notification's title and body are under
 * gcm.notification.title and gcm.notification.body; the other extras are the message's data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle extras;

    RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            // Unlike Firebase, this stub keeps reserved keys such as from, collapse_key or
            // google.-prefixed ones in the data.
            if (!key.startsWith(NOTIFICATION_PREFIX) && extras.get(key) instanceof String)
                data.put(key, extras.getString(key));
        }
        return data;
    }

    /**
     * Null when the push carries no notification.
     */
    public Notification getNotification() {
        String title = extras.getString(NOTIFICATION_PREFIX + "title");
        String body = extras.getString(NOTIFICATION_PREFIX + "body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
