package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (the Play services host is absent here): the
 * outcome of an availability check or a failed connection.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
