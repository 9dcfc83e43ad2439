package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (not served here): told the revenue of a shown ad. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
