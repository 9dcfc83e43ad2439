package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Stand-in for the Google Mobile Ads SDK (not served here): base of its full-screen ads. A load succeeds for a
 * non-empty unit id; a show reports shown, impression, a paid event (no revenue), the reward if any, then
 * dismissal, all on the main thread, and puts nothing on screen.
 */
public abstract class FullScreenAd {

    private FullScreenContentCallback contentCallback;

    private OnPaidEventListener paidEventListener;

    private boolean shown;

    protected static <T extends FullScreenAd> void load(final String adUnitId, final T ad,
                                                       final AdLoadCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.trim().length() == 0) {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty."));
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidEventListener = listener;
    }

    protected void present(final OnUserEarnedRewardListener rewardListener, final RewardItem rewardItem) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    if (contentCallback != null) {
                        contentCallback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown."));
                    }
                    return;
                }
                shown = true;
                if (contentCallback != null) {
                    contentCallback.onAdShowedFullScreenContent();
                }
                if (contentCallback != null) {
                    contentCallback.onAdImpression();
                }
                if (paidEventListener != null) {
                    paidEventListener.onPaidEvent(new AdValue(0, "USD", 0));
                }
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(rewardItem);
                }
                if (contentCallback != null) {
                    contentCallback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
