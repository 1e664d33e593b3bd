/*
 * Stand-in for Google Tag Manager's client (Play services, which no registry serves). Its server is
 * a JSON file, named by the system property tagmanager.container, that can be reached only while
 * the device reports a connected network; the default container is a raw resource. Both hold one
 * JSON object of keys and values. Loads run off the main thread and answer on it.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class TagManager {
    private static final String TAG = "TagManager";
    private static final String SERVER_PROPERTY = "tagmanager.container";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TagManager getInstance(Context context) {
        // This stub makes a new TagManager on every call, unlike Tag Manager, which hands out one
        // shared instance.
        return new TagManager(context);
    }

    /**
     * The published container when the server can be reached, else the default one; the status
     * fails when neither can be read.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(final String containerId,
                                                                        final int defaultContainerResourceId) {
        return new PendingResult<ContainerHolder>() {
            @Override
            public void setResultCallback(final ResultCallback<? super ContainerHolder> callback,
                                          long time, TimeUnit units) {
                // Time and units are ignored here, so the callback waits as long as the load
                // takes. Play services instead delivers a timed-out result once that time has
                // passed.
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Container container = fetchPublished(containerId);
                        if (container == null)
                            container = readDefault(defaultContainerResourceId);
                        final Holder holder = new Holder(containerId, container);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(holder);
                            }
                        });
                    }
                });
            }
        };
    }

    private void runInBackground(Runnable runnable) {
        new Thread(runnable, TAG).start();
    }

    private Container fetchPublished(String containerId) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || !isConnected()) {
            Log.i(TAG, "no connection to the server for container " + containerId);
            return null;
        }
        try {
            return new Container(new JSONObject(read(new FileInputStream(server))), System.currentTimeMillis());
        } catch (Exception e) {
            Log.w(TAG, "can't fetch container " + containerId + ": " + e);
            return null;
        }
    }

    private Container readDefault(int resourceId) {
        try {
            return new Container(new JSONObject(read(context.getResources().openRawResource(resourceId))), 0);
        } catch (Exception e) {
            Log.w(TAG, "can't read the default container: " + e);
            return null;
        }
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private class Holder implements ContainerHolder {
        private final String containerId;
        private Container container;
        private ContainerAvailableListener listener;

        Holder(String containerId, Container container) {
            this.containerId = containerId;
            this.container = container;
        }

        @Override
        public Status getStatus() {
            return new Status(container != null ? Status.SUCCESS : Status.ERROR);
        }

        @Override
        public Container getContainer() {
            return container;
        }

        @Override
        public void setContainerAvailableListener(ContainerAvailableListener listener) {
            this.listener = listener;
        }

        @Override
        public void refresh() {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    final Container published = fetchPublished(containerId);
                    if (published == null)
                        return;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            container = published;
                            // The version passed is the refresh time in milliseconds as text,
                            // unlike Tag Manager, which passes the container's version.
                            if (listener != null)
                                listener.onContainerAvailable(Holder.this,
                                        String.valueOf(published.getLastRefreshTime()));
                        }
                    });
                }
            });
        }
    }
}
