package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for Firebase Auth: Firebase's servers are absent here. Signs in locally with the
 * Google credential, reading the user from the Google ID token (Base64 of a JSON object with sub
 * and name, as the sign-in stand-in makes it), and keeps that user until signOut.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FirebaseUser user;
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(credential.idToken, Base64.DEFAULT), StandardCharsets.UTF_8));
            String sub = claims.getString("sub");
            // The Firebase uid is made from the provider and the Google account id, so the same
            // account always gets the same uid.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(("google.com:" + sub).getBytes(StandardCharsets.UTF_8));
            String uid = Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 28);
            user = new FirebaseUser(uid, claims.optString("name", null));
        } catch (Exception e) {
            source.setException(new IllegalArgumentException("The Google ID token could not be read", e));
            return source.getTask();
        }
        currentUser = user;
        source.setResult(new AuthResult());
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
