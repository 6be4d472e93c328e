package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' GoogleApiClient: the Play services app it connects to is
 * absent here, and the stand-ins do its part, so connect() always succeeds (onConnected is posted
 * on the main looper). With enableAutoManage it connects when the activity starts and disconnects
 * when it stops.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Map<Api<?>, Object> apis;
    private boolean connected = false;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        apis = builder.apis;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The options the client was built with for that service, null if none.
     */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public void connect() {
        if (connected) return;
        connected = true;
        handler.post(() -> {
            if (!connected) return;
            for (ConnectionCallbacks c : callbacks) c.onConnected(null);
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private FragmentActivity autoManaged;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /**
         * Connections never fail here, so the listener is never called.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManaged = activity;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (autoManaged != null) {
                autoManaged.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_START) client.connect();
                    else if (event == Lifecycle.Event.ON_STOP) client.disconnect();
                });
            }
            return client;
        }
    }
}
