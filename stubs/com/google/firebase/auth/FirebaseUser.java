package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Firebase Auth's user (Firebase's servers are absent here): the user the local
 * sign-in made. Its ID token is an unsigned JWT-shaped string made from the user, valid an hour.
 */
public class FirebaseUser {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private final String uid;
    private final String displayName;
    private String idToken;
    private long idTokenExpiry;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Only Google sign-in exists here, so no user is anonymous.
     */
    public boolean isAnonymous() {
        return false;
    }

    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        long now = System.currentTimeMillis() / 1000L;
        if (forceRefresh || idToken == null || now >= idTokenExpiry) {
            try {
                JSONObject claims = new JSONObject()
                        .put("sub", uid)
                        .put("name", displayName)
                        .put("iat", now)
                        .put("exp", now + 3600);
                idToken = encode("{\"alg\":\"none\"}") + "." + encode(claims.toString()) + ".";
                idTokenExpiry = now + 3600;
            } catch (JSONException e) {
                source.setException(e);
                return source.getTask();
            }
        }
        source.setResult(new GetTokenResult(idToken));
        return source.getTask();
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }
}
