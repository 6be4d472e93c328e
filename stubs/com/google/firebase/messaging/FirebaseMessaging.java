package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging: Firebase's servers are absent here. Hands out one
 * registration token, made on first request and kept in the app's preferences, and records the
 * topics subscribed to there, as the messaging servers would.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final SharedPreferences prefs;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        prefs = app.getApplicationContext().getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(token);
        return source.getTask();
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<>()));
        topics.add(topic);
        prefs.edit().putStringSet("topics", topics).commit();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /**
     * Not in the real library: the topics this app subscribed to, as the messaging servers would
     * know them. For runs and tests that check a subscription.
     */
    public synchronized Set<String> getSubscribedTopics() {
        return new HashSet<>(prefs.getStringSet("topics", new HashSet<>()));
    }
}
