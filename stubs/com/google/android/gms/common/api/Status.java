package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (the Play services host is absent here): the outcome
 * of a call, 0 for success.
 */
public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
