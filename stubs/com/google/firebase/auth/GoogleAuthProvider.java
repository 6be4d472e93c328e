package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's Google provider (Firebase's servers are absent here): turns the
 * Google sign-in's ID token into a credential. The access token is not needed for that.
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
