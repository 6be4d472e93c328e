package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's sign-in result (Firebase's servers are absent here): the code only
 * waits for it; the user signed in is FirebaseAuth.getCurrentUser.
 */
public class AuthResult {

    AuthResult() {
    }
}
