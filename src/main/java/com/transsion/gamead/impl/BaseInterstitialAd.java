/*
 * Shared load, show and retry logic for interstitial ads. Subclasses supply the network side
 * through hasAd, loadAd, setLoadListener, showAd, destroy and onRetryExhausted. load refuses while
 * loading is set and answers at once if an ad is already held. Otherwise it resets retries, stores
 * the listener and reports a request before calling loadAd. handleLoadFailure retries failed loads
 * on the main looper until the retries run out, then hands the failure to onRetryExhausted.
 */
package com.transsion.gamead.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamead.proguard.AdReporter;

public abstract class BaseInterstitialAd implements AdBaseMarker {

    protected Context context;
    protected boolean loading = false;
    protected boolean loaded = false;
    protected final AdReporter reporter = new AdReporter(AdInitializer.get().interstitialUnitId);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int loadRetryCount = 0;

    public void load(Context context, GameAdLoadListener loadListener) {
        // A second load while loading gets error -50 and keeps the first listener.
        if (loading) {
            AdLog.logDebug("GAD_Interstitial", "Interstitial ad is loading,please wait for result.");
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-50, "Ad is loading.");
            }
            return;
        }
        if (hasAd()) {
            if (loadListener != null) {
                loadListener.onAdLoaded();
            }
            return;
        }
        // Clearing pending retries first stops a scheduled retry from calling loadAd alongside
        // this new load.
        resetState();
        this.context = context;
        setLoadListener(loadListener);
        reporter.request().report();
        loadAd();
    }

    public boolean isReady() {
        return hasAd();
    }

    public void show(Activity activity, GameAdShowListener showListener) {
        // A finishing activity is rejected like a null one, with code -30.
        if (activity == null || activity.isFinishing()) {
            AdLog.logError("GAD_Interstitial", "Activity is null or activity is finish.");
            if (showListener != null) {
                showListener.onShowFailed(-30, "Param must be not null.");
            }
            return;
        }
        if (hasAd()) {
            showAd(activity, showListener);
        } else if (showListener != null) {
            showListener.onShowFailed(-3, "Interstitial ad is not ready, you should call load first or wait to loaded.");
        }
    }

    public void release() {
        // Pending retries are cancelled before the subclass destroys its ad, so no retry fires
        // after release.
        resetState();
        destroy();
        loading = false;
        context = null;
    }

    protected void resetState() {
        // Passing null removes every callback and message on this handler only; others on the
        // shared main looper are kept.
        mainHandler.removeCallbacksAndMessages(null);
        loadRetryCount = 0;
    }

    protected void handleLoadFailure(int errorCode, String message, GameAdLoadListener listener) {
        // Up to three retries, 15 s apart: failures 1 to 3 each schedule another loadAd, and the
        // fourth goes to onRetryExhausted. A retry skips loading if an ad arrived in the meantime.
        if (loadRetryCount < 3) {
            loadRetryCount += 1;
            AdLog.logDebug("GAD_Interstitial", "Will retry to load interstitial in next time = 15000,current retry time = " + loadRetryCount);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!hasAd()) {
                        loadAd();
                    }
                }
            }, 15000L);
        } else {
            onRetryExhausted(errorCode, message, listener);
        }
    }

    protected abstract boolean hasAd();

    protected abstract void loadAd();

    protected abstract void setLoadListener(GameAdLoadListener loadListener);

    protected abstract void onRetryExhausted(int errorCode, String errorMessage, GameAdLoadListener loadListener);

    protected abstract void showAd(Activity activity, GameAdShowListener listener);

    protected abstract void destroy();
}
