package com.transsion.gamead.proguard;

/** Interstitial ad request params.
 *
 */
public class InterstitialRequestParams extends AdRequestParams {

    /** Create ad request params. */
    public InterstitialRequestParams(String type) {
        // "target" is fixed to "interstitial" and "value" carries the caller's type.
        params.putString("target", "interstitial");
        params.putString("value", type);
    }
}
