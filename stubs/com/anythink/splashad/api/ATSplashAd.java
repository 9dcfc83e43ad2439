package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;

import java.util.Map;

/** Stand-in for the AnyThink/TopOn SDK (not served here): a splash ad whose load reports "no fill". */
public class ATSplashAd {

    private final ATSplashAdListener listener;

    public ATSplashAd(Context context, String unitId, ATSplashAdListener listener, int fetchTimeout,
                      String defaultAdSourceConfig) {
        this.listener = listener;
    }

    public static void entryAdScenario(String unitId, String scenarioId) {
        // scenario statistics are not kept by this stand-in
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        // the size hints only matter to a real ad view
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAdError(new AdError("3", "no fill"));
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    public void show(Activity activity, ViewGroup container) {
        // never ready, so there is nothing to show
    }
}
