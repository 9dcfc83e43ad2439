/*
 * Owns one splash-format app-open ad for the whole process. Activity lifecycle callbacks track the
 * current foreground activity, and each process-level ON_START tries to show the ad, falling back
 * to a load when none is ready. The SDK listener built in the constructor updates the shared state
 * (isLoading, isShowingAd, loadTime), reports events and forwards load results to loadListener,
 * which the adapter sets before calling loadAd. A load that completes within autoShowSeconds of
 * the last start is shown at once, and each dismissal removes the host container and loads the
 * next ad.
 */
package com.transsion.gamead.impl.topon;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.proguard.AdReporter;
import com.transsion.gamead.proguard.AdLog;

import java.util.Date;
import java.util.HashMap;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Static, so it is shared by every instance; it is set when the SDK reports a show and cleared
     * on dismiss, and while it is true showAd only triggers a load.
     */
    private static boolean isShowingAd = false;
    private Activity currentActivity;

    private ATSplashAd splashAd = null;
    private FrameLayout container;

    /**
     * Epoch milliseconds of the last successful load; it stays 0 until then, and isAdReady
     * measures the four-hour expiry from it.
     */
    private long loadTime = 0;
    AdReporter reporter;
    private Application application;
    GameAdLoadListener loadListener;

    /**
     * Example: with 5 and a start at t = 1000 ms, an ad loaded before t = 6000 ms is shown right
     * away; after that auto-show the value is reset to 0.
     */
    int autoShowSeconds = 0;
    long lastStartTime = 0L;
    /**
     * Prevents a second SDK load while one is pending; it is cleared by both the loaded and the
     * no-ad callbacks.
     */
    boolean isLoading = false;

    public AppOpenManager(String adUnitId, AdReporter reporter) {
        this.reporter = reporter;

        application = AdInitializer.get().application;
        // Registration happens here, so currentActivity only reflects activities started or
        // resumed after this manager was built.
        application.registerActivityLifecycleCallbacks(this);

        AdLog.logDebug("GAD_Open", "Create topon open ad, the ad unit = " + adUnitId);

        splashAd = new ATSplashAd(application, adUnitId, new ATSplashAdListener() {

            @Override
            public void onAdLoaded(boolean isTimeout) {
                isLoading = false;
                loadTime = (new Date()).getTime();

                AdLog.logDebug("GAD_Open", "Loaded open ad by TopOn.");

                AppOpenManager.this.reporter.loadResult(true).report();

                if (loadListener != null) {
                    loadListener.onAdLoaded();
                }

                // show right away if the ad arrived within the auto-show window after start
                if (System.currentTimeMillis() - lastStartTime < autoShowSeconds * 1000L) {
                    AdLog.logDebug("GAD_Open", "Show open ad now by TopOn.");
                    showAd();
                    // With the window at 0 the elapsed time can never be below it, so later loads
                    // do not show themselves until the adapter sets a new window.
                    autoShowSeconds = 0;
                }
            }

            @Override
            public void onNoAdError(AdError adError) {
                AdLog.logError("GAD_Open", "Load top on ad error, the code = " + adError.getCode() + "," + "message = " + adError.getDesc());

                isLoading = false;
                AppOpenManager.this.reporter.loadResult(false).report();

                if (loadListener != null) {
                    loadListener.onAdFailedToLoad(Integer.parseInt(adError.getCode()), adError.getDesc());
                }
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {

                AdLog.logDebug("GAD_Open", "Show open ad by TopOn.");

                isShowingAd = true;
                AppOpenManager.this.reporter.showResult(true).report();
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {

                AdLog.logDebug("GAD_Open", "Click open ad by TopOn.");
                AppOpenManager.this.reporter.click().report();
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {

                AdLog.logDebug("GAD_Open", "Close open ad by TopOn.");
                isShowingAd = false;
                // The container is detached only if it is still attached, so a dismiss after its
                // parent is gone skips the removal.
                if (container != null && container.getParent() != null) {
                    ((ViewGroup) container.getParent()).removeView(container);
                }
                // The next ad is fetched right away; when currentActivity is null, loadAd keeps
                // whichever activity it already holds.
                loadAd(currentActivity);
                AppOpenManager.this.reporter.close().report();
            }

            @Override
            public void onAdLoadTimeout() {
                AdLog.logWarn("GAD_Open", "Load open ad time out by TopOn.");
            }
        }, 5000, "{\"unit_id\":1333299,\"nw_firm_id\":2,\"adapter_class\":\"com.anythink.network.admob.AdmobATSplashAdapter\",\"content\":\"{\\\"orientation\\\":\\\"1\\\",\\\"unit_id\\\":\\\"ca-app-pub-3940256099942544\\\\\\/1033173712\\\",\\\"app_id\\\":\\\"YOUR_ADMOB_APP_ID\\\"}\"}");
        ATSplashAd.entryAdScenario(adUnitId, "");

        // Observing the process lifecycle makes onStart fire when the app as a whole comes to the
        // foreground, not on each activity switch.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    // activities from com.google packages are not used as the host for the ad
    @Override
    public void onActivityStarted(Activity activity) {
        if (!activity.getClass().getName().startsWith("com.google")) {
            this.currentActivity = activity;
        } else {
            this.currentActivity = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!activity.getClass().getName().startsWith("com.google")) {
            this.currentActivity = activity;
        } else {
            this.currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, even one that was not current, so showAd
        // does nothing until another activity starts or resumes.
        this.currentActivity = null;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The start time is recorded before showAd, so a load it triggers is measured against this
        // start in onAdLoaded.
        lastStartTime = System.currentTimeMillis();
        showAd();
    }


    public void showAd() {
        if (!AdInitializer.get().sdkEnabled) return;
        if (currentActivity == null) return;
        // An ad already on screen, or one that is missing or expired, leads to a load instead; if
        // that load finishes inside the auto-show window, it is shown from onAdLoaded.
        if (isShowingAd || !isAdReady() || currentActivity == null) {
            loadAd(currentActivity);
            AdLog.logDebug("GAD_Open", "Can not show ad, fetch by TopOn.");
            return;
        }
        AdLog.logDebug("GAD_Open", "Prepare to show open ad.");
        // The view work and the show are posted to the UI thread, and currentActivity is read
        // again when the runnable runs.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A full-screen FrameLayout is laid over the activity's content to host the ad;
                // onAdDismiss removes it again.
                container = new FrameLayout(currentActivity);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                currentActivity.addContentView(container, layoutParams);

                // The current orientation is locked to its sensor variant, and any value other
                // than landscape or portrait is treated as portrait; every branch sizes the layout
                // to the display pixels.
                int orientation = currentActivity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                    layoutParams.width = currentActivity.getResources().getDisplayMetrics().widthPixels;
                    layoutParams.height = currentActivity.getResources().getDisplayMetrics().heightPixels;
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                    layoutParams.width = currentActivity.getResources().getDisplayMetrics().widthPixels;
                    layoutParams.height = currentActivity.getResources().getDisplayMetrics().heightPixels;
                } else {
                    currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    layoutParams.width = currentActivity.getResources().getDisplayMetrics().widthPixels;
                    layoutParams.height = currentActivity.getResources().getDisplayMetrics().heightPixels;
                }

                // The display size is passed to the SDK as key_width and key_height local extras
                // before show.
                HashMap localExtra = new HashMap();
                localExtra.put("key_width", layoutParams.width);
                localExtra.put("key_height", layoutParams.height);
                splashAd.setLocalExtra(localExtra);

                AdLog.logDebug("GAD_Open", "Call show open ad by TopOn.");

                splashAd.show(currentActivity, container);
            }
        });
    }

    /**
     * A non-null activity replaces the stored one. An unexpired ad is reported as loaded at once
     * without a request; otherwise a load starts only if none is pending, so repeated calls during
     * a load just wait for its single result.
     */
    public void loadAd(Activity activity) {
        if (activity != null) {
            currentActivity = activity;
        }
        if (isAdReady()) {
            AdLog.logWarn("GAD_Open", "Have unused ad, no need to fetch another open ad by TopOn.");
            if (loadListener != null) {
                loadListener.onAdLoaded();
            }
            return;
        }
        if (!isLoading) {
            AdLog.logDebug("GAD_Open", "Call load open ad by TopOn.");
            isLoading = true;
            splashAd.loadAd();
        }
    }

    // a loaded ad stays usable for four hours
    public boolean isAdReady() {
        // 14400000 ms is 4 × 60 × 60 × 1000; for an ad loaded at t = 0, it is ready at t =
        // 14,399,999 ms and expired at t = 14,400,000 ms.
        return splashAd != null && splashAd.isAdReady() && (new Date()).getTime() - loadTime < 14400000L;

    }
}
