package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object: Firebase's servers are absent here, and its init provider
 * does not run. The stand-ins of auth, messaging, remote config and storage keep their state per
 * application; this finds the application the process runs, as the init provider would have.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp getInstance() {
        Context current = currentApplication();
        if (current == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        if (instance == null || instance.context != current) {
            instance = new FirebaseApp(current);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
