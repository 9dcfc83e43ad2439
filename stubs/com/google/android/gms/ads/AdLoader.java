package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for the Google Mobile Ads SDK (not served here): loads native ads of a unit. A load succeeds for a
 * non-empty unit id, on the main thread; the ad reports its impression and clicks to the AdListener.
 */
public class AdLoader {

    private final String adUnitId;

    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;

    private final AdListener adListener;

    AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdLoadedListener = builder.nativeAdLoadedListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.trim().length() == 0) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty."));
                } else {
                    nativeAdLoadedListener.onNativeAdLoaded(new NativeAd(adUnitId, adListener));
                }
            }
        });
    }

    public static class Builder {

        private final String adUnitId;

        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;

        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
