package com.google.android.gms.common;

/** Stand-in for Google Play services (not served here): thrown when Play services are missing. */
public class GooglePlayServicesNotAvailableException extends Exception {
}
