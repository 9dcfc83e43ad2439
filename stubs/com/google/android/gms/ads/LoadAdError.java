package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (not served here): the error of a failed ad load. */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
