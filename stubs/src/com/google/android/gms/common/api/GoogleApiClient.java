// Stand-in for Google Play services' GoogleApiClient (play-services-base), which no registry here
// serves. Only what the app calls: the Builder chain and the two listener interfaces.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** Connects to the added APIs; outcomes are reported on the main thread. */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();
        private FragmentActivity autoManageActivity;

        /**
         * The context is ignored in this stub; the real Builder keeps it for the client it builds.
         */
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            client.apis.add(api);
            return this;
        }

        /** The client connects when built and disconnects when the activity is destroyed. */
        public Builder enableAutoManage(FragmentActivity activity, int clientId,
                                        OnConnectionFailedListener listener) {
            // clientId is ignored here, and the client connects at build and disconnects only when
            // the activity is destroyed, unlike Google Play services, which connects in onStart
            // and disconnects in onStop.
            autoManageActivity = activity;
            client.failedListeners.add(listener);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public GoogleApiClient build() {
            if (autoManageActivity != null) {
                client.manage(autoManageActivity);
                client.connect();
            }
            return client;
        }
    }

    private final List<Api> apis = new ArrayList<>();
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private volatile boolean connecting;
    private volatile boolean connected;

    private GoogleApiClient() {
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected before this ran
                }
                connecting = false;
                for (Api api : apis) {
                    if (!api.isAvailable()) {
                        for (OnConnectionFailedListener l : failedListeners) {
                            l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                        }
                        return;
                    }
                }
                connected = true;
                for (ConnectionCallbacks c : callbacks) {
                    // The connection hint is always null in this stub.
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    private void manage(final FragmentActivity activity) {
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    disconnect();
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
    }
}
