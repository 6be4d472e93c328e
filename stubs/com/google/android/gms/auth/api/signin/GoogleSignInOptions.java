package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' GoogleSignInOptions (the Play services host is absent here):
 * what a sign-in asks for. The signed-in account carries its e-mail only if requested, and an id
 * token only if one was requested for a server client id.
 */
public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    final boolean email;
    final String serverClientId;

    private GoogleSignInOptions(boolean email, String serverClientId) {
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {

        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, serverClientId);
        }
    }
}
