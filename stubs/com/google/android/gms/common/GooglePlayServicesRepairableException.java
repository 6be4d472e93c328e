package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (the Play services host
 * is absent here): thrown when Play services need an update or enabling. The stand-ins play their
 * part, so none throws it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
