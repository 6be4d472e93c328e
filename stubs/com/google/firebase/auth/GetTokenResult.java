package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's token result (Firebase's servers are absent here): the ID token.
 */
public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
