/*
 * Keeps the Firebase ID token used for API calls and refreshes it at most once every 600 seconds
 * while a Firebase user is signed in. refresh() stamps the time before the asynchronous getIdToken
 * call, so a failed fetch also blocks retries for ten minutes. On success the token goes into the
 * shared static field and an APIRegistrator is launched with the app instance.
 */
package com.synetro.krasnalewewroclawiu;

import android.util.Log;

import com.synetro.krasnalewewroclawiu.Utils.Firebase;
import com.synetro.krasnalewewroclawiu.communication.APIRegistrator;
import com.synetro.krasnalewewroclawiu.communication.APIRequest;

public class GToken {
    public static String token = "";
    private static long lastTokenTime = 0;
    /**
     * Both null and the initial empty string count as no token.
     */
    public static boolean hasToken() {
         return token != null && token.length() > 0;
    }
    public static void sendToken() {
        APIRequest api_request = new APIRequest("my_token2.py");
        api_request.call2();
    }

    public static void refresh() {
        if (Krasnalove.firebaseUser != null) {
            long timestamp = System.currentTimeMillis() / 1000L;
            // lastTokenTime starts at 0, so the first call sees the whole epoch time as elapsed
            // and refreshes.
            long past   = timestamp - lastTokenTime; // seconds since the last token refresh
            Log.d("token", String.valueOf(past));
            if (past >= 600) {
                lastTokenTime = timestamp;
                Firebase.event("tokenRefresh");
                Krasnalove.firebaseUser.getIdToken(true).addOnCompleteListener(result -> {
                    if (result.isSuccessful()) {
                        token = result.getResult().getToken();
                        Log.d("mytoken", token);
                        Firebase.event("tokenOK");
                        APIRegistrator registrator = new APIRegistrator(Krasnalove.instance);
                        registrator.launch();
                    } else {
                        Log.d("mytoken", "my token failed");
                        Firebase.event("tokenFailed");
                    }
                });
            }
        }
    }
}
