/*
 * Keeps at most one app-open ad cached and shows it when the process returns to the foreground.
 * The constructor registers for activity callbacks, which track the last started or resumed
 * activity outside com.google packages, and for process lifecycle events, whose ON_START records
 * the time and calls showAd. loadAd returns early when a fresh ad is cached or a request is
 * pending; otherwise it requests an ad. Its callback stores the ad with its load time and shows it
 * at once if it arrived within delaySeconds of the last start. Dismissal clears the ad and loads
 * the next one.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamead.proguard.AdReporter;
import com.transsion.gamecore.util.GameSDKUtils;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks,
  LifecycleObserver {

  private String adUnitId;

  private AppOpenAd appOpenAd = null;

  private AppOpenAd.AppOpenAdLoadCallback loadCallback;

  /**
   * Static, so this flag is shared by every manager instance. It is set when an ad appears and
   * cleared on dismissal.
   */
  private static boolean showingAd = false;

  /**
   * Epoch milliseconds of the last successful load, compared in isAdAvailable.
   */
  private long loadTime = 0;

  private Application application;

  /**
   * Null when no activity was tracked, when one was destroyed, or when the latest came from a
   * com.google package; showAd does nothing while it is null.
   */
  private Activity currentActivity;

  AdReporter reporter;

  GameAdLoadListener adLoadListener;

  /**
   * Seconds after the last start during which a newly loaded ad is shown at once. Zero turns this
   * off, and the value goes back to zero after such a show.
   */
  int delaySeconds = 0;

  /**
   * Set in onStart; it stays 0 until the process first comes to the foreground.
   */
  long lastStartMillis = 0;

  /**
   * Blocks a second request while one is pending. Both load callbacks and the exception handlers
   * around the load call clear it.
   */
  boolean isLoading = false;

  public AppOpenManager(String adUnitId, AdReporter reporter) {
    this.reporter = reporter;
    this.adUnitId = adUnitId;
    application = AdInitializer.get().application;
    // Both registrations last for the life of the application, since nothing in this class removes
    // them.
    application.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  public void showAd() {
    if (!AdInitializer.get().sdkEnabled) {
      return;
    }
    if (currentActivity == null) {
      return;
    }
    AdLog.logDebug("GAD_Open", "Will show open ad.");
    // If another ad is already on screen or no fresh ad is cached, a load starts instead of a
    // show; loadAd returns at once if a request is pending.
    if (showingAd || !isAdAvailable()) {
      Log.d("AppOpenManager", "Can not show ad.");
      AdLog.logDebug("GAD_Open", "Fetch open ad.");
      loadAd(currentActivity);
    } else {
      FullScreenContentCallback fullScreenCallback =
        new FullScreenContentCallback() {
          @Override
          public void onAdDismissedFullScreenContent() {
            AdLog.logDebug("GAD_Open", "On open ad dismiss.");
            appOpenAd = null;
            // The ad and the shared flag are cleared before loadAd, so loadAd finds no available
            // ad and requests a new one.
            showingAd = false;
            loadAd(currentActivity);
            reporter.close().report();
          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError) {
            AdLog.logDebug("GAD_Open",
              "Fail to show open ad by admob, the code = " + adError.getCode() +
                ",the message = " + adError.getMessage());
            reporter.showResult(false).report();
            // A failed show drops the ad but leaves showingAd unchanged and starts no load; the
            // next showAd call will load instead.
            appOpenAd = null;
          }

          @Override
          public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            AdLog.logDebug("GAD_Open", "Open ad was show by admob.");
            showingAd = true;
            reporter.showResult(true).report();
          }

          @Override
          public void onAdClicked() {
            super.onAdClicked();
            AdLog.logDebug("GAD_Open", "Open ad click");
            reporter.click().report();
          }
        };

      appOpenAd.setFullScreenContentCallback(fullScreenCallback);
      appOpenAd.show(currentActivity);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Any destroyed activity clears the reference, not just the stored one, so no show happens
    // until another activity starts or resumes.
    currentActivity = null;
  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Activities from com.google packages are not used to show the ad.
    String className = activity.getClass().getName();
    if (!className.startsWith("com.google")) {
      currentActivity = activity;
    } else {
      currentActivity = null;
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    String className = activity.getClass().getName();
    // Same filter as onActivityResumed, applied when an activity starts.
    if (!className.startsWith("com.google")) {
      currentActivity = activity;
    } else {
      currentActivity = null;
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    AdLog.logDebug("GAD_Open", "onStart");
    // Recorded before showAd, so a load begun from here measures its delay from this moment.
    lastStartMillis = System.currentTimeMillis();
    showAd();
  }

  public void loadAd(Activity activity) {
    // Overwrites currentActivity even with null, as happens when AdmobAppOpenAd.startLoad passes
    // null.
    currentActivity = activity;
    // A fresh cached ad is reported to the listener at once, and no request is made.
    if (isAdAvailable()) {
      if (adLoadListener != null) {
        adLoadListener.onAdLoaded();
      }
      return;
    }

    if (isLoading) {
      return;
    }

    isLoading = true;
    loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
      @Override
      public void onAdLoaded(AppOpenAd ad) {
        AdLog.logDebug("GAD_Open", "App open ad is loaded.");
        isLoading = false;
        appOpenAd = ad;
        // Timestamp read by isAdAvailable; the ad stops counting as available 14,400,000 ms later.
        loadTime = (new Date()).getTime();
        GameSDKUtils.LOG.v("AppOpen AD onAdLoaded.");
        reporter.loadResult(true).report();

        if (adLoadListener != null) {
          adLoadListener.onAdLoaded();
        }

        // Show right away when the load finished within the requested delay after start.
        long now = System.currentTimeMillis();
        // Example: with delaySeconds = 5 and a load finishing 3,000 ms after lastStartMillis,
        // 3,000 < 5,000, so the ad is shown. At 6,000 ms it waits for the next start instead. The
        // multiplication is done in long.
        if (now - lastStartMillis < delaySeconds * 1000L) {
          AdLog.logDebug("GAD_Open", "Show open ad now.");
          showAd();
          // After an automatic show, later loads do not show by themselves until requestLoad sets
          // a new delay.
          delaySeconds = 0;
        }
      }

      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        AdLog.logWarn("GAD_Open",
          "AppOpen AD onAdFailedToLoad. " + loadAdError.getCode() + ";" +
            loadAdError.getMessage());
        GameSDKUtils.LOG.d("AppOpen AD onAdFailedToLoad. " + loadAdError.getCode() + ";" +
          loadAdError.getMessage());
        isLoading = false;
        reporter.loadResult(false).report();

        if (adLoadListener != null) {
          adLoadListener.onAdFailedToLoad(loadAdError.getCode(),
            loadAdError.getMessage());
        }
      }
    };
    AdRequest request = new AdRequest.Builder().build();
    AdLog.logInfo("GAD_Open", "Request load open ad , the ad unit = " + adUnitId);
    try {
      // Loads in portrait with the application context. Exceptions and errors thrown by this call
      // are caught so isLoading does not stay true, and the listener gets code -1.
      AppOpenAd.load(application, adUnitId, request,
        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
      AdLog.logDebug("GAD_Open", "Call request open loaded.");
    } catch (Exception e) {
      AdLog.logWarn("GAD_Open", "Can not show app open ad.");
      AdLog.logWarn("GAD_Open", "Exception message = " + e.getMessage());
      isLoading = false;
      if (adLoadListener != null) {
        adLoadListener.onAdFailedToLoad(-1, e.getMessage());
      }
    } catch (Error error) {
      AdLog.logWarn("GAD_Open", "Error message" + error.getMessage());
      isLoading = false;
      if (adLoadListener != null) {
        adLoadListener.onAdFailedToLoad(-1, error.getMessage());
      }
    }
  }

  /**
   * Check if AppOpenAd is loaded
   *
   * @return true if an ad is loaded and was loaded less than four hours ago
   */
  public boolean isAdAvailable() {
    // Example: an ad loaded at time T stays available until T + 14,400,000 ms, which is 4 × 60 ×
    // 60 × 1000.
    return appOpenAd != null && new Date().getTime() - loadTime < 14400000L;
  }
}
