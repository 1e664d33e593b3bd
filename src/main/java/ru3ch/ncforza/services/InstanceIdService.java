/*
 * Receives token refreshes from Firebase Instance ID, reads the new token, logs it and passes it
 * to saveToken.
 */
package ru3ch.ncforza.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIdService extends FirebaseInstanceIdService {

    private void saveToken(String value) {
        // Token se za sada nigde ne cuva.
    }

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(
                "MyFirebaseIIDService",
                "Refreshed token: " + token );
        saveToken(token);
    }
}
