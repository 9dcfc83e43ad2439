/*
 * Every load fails with no fill and isAdReady is always false in this stub, unlike the AnyThink
 * SDK, which requests real ads.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.AdError;

/** Stand-in for the AnyThink/TopOn SDK (not served here): a reward video whose load reports "no fill". */
public class ATRewardVideoAd {

    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String unitId) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdFailed(new AdError("3", "no fill"));
                }
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    public void show(Activity activity) {
        if (listener != null) {
            listener.onRewardedVideoAdPlayFailed(new AdError("3", "no ad ready"), null);
        }
    }
}
