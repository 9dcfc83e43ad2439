package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (not served here): an ad request (it carries no targeting here). */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
