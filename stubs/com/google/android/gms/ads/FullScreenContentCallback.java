package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (not served here): the events of a full-screen ad's show. */
public class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
