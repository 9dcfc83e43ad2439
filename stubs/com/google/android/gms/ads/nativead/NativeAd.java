package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the Google Mobile Ads SDK (not served here): a loaded native ad, a test ad of its unit with a
 * blank icon. Shown in a NativeAdView, it reports its impression once and each click to its load's AdListener.
 */
public class NativeAd {

    private final String adUnitId;

    private AdListener adListener;

    private boolean impressed;

    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "Test Ad";
    }

    public String getBody() {
        return "A test ad of the ad unit " + adUnitId + ".";
    }

    public String getCallToAction() {
        return "Install";
    }

    public Image getIcon() {
        return new Image();
    }

    public void destroy() {
        adListener = null;
    }

    void recordImpression() {
        if (!impressed && adListener != null) {
            impressed = true;
            adListener.onAdImpression();
        }
    }

    void recordClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {

        public Drawable getDrawable() {
            return new ColorDrawable(Color.LTGRAY);
        }
    }
}
