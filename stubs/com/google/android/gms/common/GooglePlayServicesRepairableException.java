package com.google.android.gms.common;

/** Stand-in for Google Play services (not served here): thrown when Play services need an update. */
public class GooglePlayServicesRepairableException extends Exception {
}
