package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's sign-in result (Firebase's servers are absent here): the user signed in.
 */
public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
