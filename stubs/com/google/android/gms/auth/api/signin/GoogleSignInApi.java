package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Google Play services' Google sign-in API: the Play services host and Google's
 * accounts are absent here. One local account signs in. The sign-in intent already carries that
 * account, as the sign-in screen would hand it back, so the intent is also the result data; no
 * data means the user backed out. A successful sign-in is remembered until signOut, and
 * silentSignIn succeeds only while it is. The id token is Base64 of a JSON object with the
 * account's "sub" (id) and "name".
 */
public class GoogleSignInApi {

    private static final String NAME = "Local Player";
    private static final String EMAIL = "local.player@example.com";

    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    private static final String EXTRA_ID = "com.google.android.gms.auth.id";
    private static final String EXTRA_NAME = "com.google.android.gms.auth.name";
    private static final String EXTRA_EMAIL = "com.google.android.gms.auth.email";
    private static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.idToken";

    /**
     * Where the sign-in is remembered; the application context of the last client used.
     */
    private Context context;

    public Intent getSignInIntent(GoogleApiClient client) {
        context = client.getContext().getApplicationContext();
        GoogleSignInAccount account = account(client);
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ID, account.getId());
        intent.putExtra(EXTRA_NAME, account.getDisplayName());
        intent.putExtra(EXTRA_EMAIL, account.getEmail());
        intent.putExtra(EXTRA_ID_TOKEN, account.getIdToken());
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(new Status(SIGN_IN_CANCELLED), null);
        }
        if (context != null) prefs().edit().putBoolean("signedIn", true).commit();
        return new GoogleSignInResult(new Status(0), new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        context = client.getContext().getApplicationContext();
        if (!prefs().getBoolean("signedIn", false)) {
            return new OptionalPendingResult<>(new GoogleSignInResult(new Status(SIGN_IN_REQUIRED), null));
        }
        return new OptionalPendingResult<>(new GoogleSignInResult(new Status(0), account(client)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        context = client.getContext().getApplicationContext();
        prefs().edit().putBoolean("signedIn", false).commit();
        return new PendingResult<>(new Status(0));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("gms_signin", Context.MODE_PRIVATE);
    }

    /**
     * The local account as the client's options ask for it.
     */
    private GoogleSignInAccount account(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        String id = UUID.nameUUIDFromBytes(EMAIL.getBytes(StandardCharsets.UTF_8)).toString();
        String idToken = null;
        if (options.serverClientId != null) {
            try {
                JSONObject claims = new JSONObject();
                claims.put("sub", id);
                claims.put("name", NAME);
                idToken = Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new GoogleSignInAccount(id, NAME, options.email ? EMAIL : null, idToken);
    }
}
