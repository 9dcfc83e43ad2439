package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (not served here): told how an ad load ended. */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
