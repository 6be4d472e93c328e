package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (the Play services host is absent here): names a service
 * a GoogleApiClient is built with; O is the type of the options that service takes.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
