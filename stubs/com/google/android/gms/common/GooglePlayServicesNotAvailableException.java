package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (the Play services
 * host is absent here): thrown when Play services are missing. The stand-ins play their part, so
 * none throws it.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
