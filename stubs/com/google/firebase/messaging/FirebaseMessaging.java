/*
 * Stand-in for Firebase Cloud Messaging's client, which no registry serves: it keeps the device's
 * topic subscriptions and logs each change.
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        // Memory only; the real client tells the server.
        topics.add(topic);
        Log.i(TAG, "subscribed to " + topic + ", topics: " + topics);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i(TAG, "unsubscribed from " + topic + ", topics: " + topics);
    }
}
