package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' GoogleSignInResult (the Play services host is absent here):
 * the outcome of a sign-in and, on success, the account.
 */
public class GoogleSignInResult {

    private final Status status;
    private final GoogleSignInAccount account;

    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
