package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's credential (Firebase's servers are absent here): carries the
 * Google ID token that FirebaseAuth.signInWithCredential reads the user from.
 */
public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
