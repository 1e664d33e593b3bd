/*
 * Stand-in for Firebase's instance id, which no registry serves: a token made once for the install
 * and kept in the app's preferences; it is known once the instance id service has started.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        return token;
    }

    synchronized void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        token = preferences.getString("token", null);
        if (token == null) {
            // Random UUID; real tokens come from Firebase servers.
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
    }
}
