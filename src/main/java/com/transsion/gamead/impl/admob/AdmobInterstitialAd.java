/*
 * Loads and shows interstitial ads through the Google Mobile Ads SDK for BaseInterstitialAd,
 * updating its shared context, loading, loaded and reporter fields. loadAd requests an ad with the
 * application context and a fresh InterstitialLoadCallback. On success the callback stores the ad
 * and notifies the load listener. On failure it reports the error and, depending on the retry
 * switch, passes it to handleLoadFailure or straight to the listener. showAd attaches a
 * full-screen callback that forwards events to the show listener, clears the ad once it is
 * dismissed or fails, and may preload the next one.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.adconfig.AdConfigHelper;
import com.transsion.gamead.constant.AdSwitchConfig;
import com.transsion.gamead.impl.BaseInterstitialAd;
import com.transsion.gamead.proguard.AdLog;

public class AdmobInterstitialAd extends BaseInterstitialAd {

  /**
   * Non-null only from a successful load until the ad is dismissed, fails to show or is destroyed;
   * hasAd relies on this.
   */
  private InterstitialAd interstitialAd;

  private GameAdLoadListener adLoadListener;

  private InterstitialLoadCallback loadCallback;

  @Override
  protected boolean hasAd() {
    return interstitialAd != null;
  }

  @Override
  protected void loadAd() {
    // Set before the context check. The no-context path and both load outcomes below set it back
    // to false.
    loading = true;
    String interstitialUnitId = AdInitializer.get().interstitialUnitId;
    AdRequest adRequest = new AdRequest.Builder().build();
    // A null context means this loader has been torn down, so it releases itself instead of
    // requesting an ad.
    if (context == null) {
      loading = false;
      AdLog.logError("GAD_Interstitial",
        "Can not get context,maybe interstitial is on destroy by " +
          "admob.");
      release();
    } else {
      AdLog.logDebug("GAD_Interstitial",
        "Call load interstitial ad by admob " + ", the ad unit = " +
          interstitialUnitId);
      // A new callback is made for each request and kept in this field until destroy sets it to
      // null.
      loadCallback = new InterstitialLoadCallback();
      // Loads with the application context, so the request is not tied to an Activity.
      InterstitialAd.load(context.getApplicationContext(),
        AdInitializer.get().interstitialUnitId, adRequest, loadCallback);
    }
  }

  private class InterstitialLoadCallback
    extends InterstitialAdLoadCallback {

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
      super.onAdFailedToLoad(loadAdError);
      AdLog.logError("GAD_Interstitial", "On interstitial ad error by admob, the " +
        "code = " + loadAdError.getCode() + ",the message = " +
        loadAdError.getMessage());
      reporter.loadResult(false).report();
      // The ad and the loading flag are cleared before any listener runs, so hasAd is false and a
      // new load may begin.
      interstitialAd = null;
      loading = false;
      // Without a context no further attempt is made: the listener gets the error directly and the
      // loader is released.
      if (context == null) {
        AdLog.logDebug("GAD_Interstitial",
          "Can not get context,maybe reward is on destroy by " +
            "admob. Stop to retry.");
        if (adLoadListener != null) {
          adLoadListener.onAdFailedToLoad(loadAdError.getCode(),
            loadAdError.getMessage());
        }
        release();
      } else {
        loaded = false;
        // With the retry switch on, the base class's handleLoadFailure decides what happens next.
        // With it off, the listener is told at once.
        if (AdSwitchConfig.getInstance().isRetryEnabled()) {
          handleLoadFailure(loadAdError.getCode(), loadAdError.getMessage(),
            adLoadListener);
        }else{
          if (adLoadListener != null) {
            adLoadListener.onAdFailedToLoad(loadAdError.getCode(),
              loadAdError.getMessage());
          }
        }
      }
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
      super.onAdLoaded(ad);
      AdLog.logDebug("GAD_Interstitial", "On internal ad was loaded by admob.");
      if (context == null) {
        AdLog.logError("GAD_Interstitial",
          "Internal ad was loaded,but context is null,maybe ad" +
            " had bean destroy.");
        release();
      } else {
        if (ad != null) {
          // Each loaded ad gets its own paid-event listener, which forwards revenue values to a
          // PaidEventTracker.
          ad.setOnPaidEventListener(new AdmobPaidEventListener(AdmobInterstitialAd.this));
        }
        loaded = true;
        resetState();
        reporter.loadResult(true).report();
        loading = false;
        // The ad is stored after loading is cleared and before the listener is notified, so a
        // listener that checks hasAd already sees true.
        interstitialAd = ad;
        if (adLoadListener != null) {
          adLoadListener.onAdLoaded();
        }
      }
    }
  }

  @Override
  protected void setLoadListener(GameAdLoadListener adLoadListener) {
    this.adLoadListener = adLoadListener;
  }

  @Override
  protected void onRetryExhausted(int errorCode, String errorMessage,
                   GameAdLoadListener adLoadListener) {
    // The exhausted-retry message is logged only when there is a listener to tell.
    if (adLoadListener != null) {
      AdLog.logError("GAD_Interstitial", "Retry much times! Stop to retry.");
      adLoadListener.onAdFailedToLoad(errorCode, errorMessage);
    }
  }

  @Override
  protected void showAd(Activity activity,
                   final GameAdShowListener listener) {
    AdLog.logDebug("GAD_Interstitial",
      "User request show interstitial ad by admob.");
    // Captures the application context from the showing activity, so later loads, including the
    // preload after dismissal, have a context.
    context = activity.getApplicationContext();
    // The callback is attached before show, so every event from this ad reaches the listener. A
    // loaded ad (hasAd true) is required here.
    interstitialAd.setFullScreenContentCallback(
      new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
          super.onAdDismissedFullScreenContent();
          AdLog.logDebug("GAD_Interstitial", "On close interstitial ad by " + "admob.");
          reporter.close().report();
          // Cleared before onClose, so a listener that checks hasAd or asks for another ad finds
          // no stale ad.
          interstitialAd = null;

          if (listener != null) {
            listener.onClose();
          }

          // The preload runs after the listener's onClose and uses the context captured at the top
          // of showAd.
          if (AdConfigHelper.canInterstitialPreload()) {
            AdLog.logDebug("GAD_Interstitial",
              "Auto load interstitial ad while ad close by " +
                "admob.");
            loadAd();
          }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(
          AdError adError) {
          super.onAdFailedToShowFullScreenContent(adError);
          AdLog.logDebug("GAD_Interstitial",
            "On interstitial ad show failed by admob. The error" +
              " code = " + adError.getCode() + ",error message " +
              "= " + adError.getMessage());
          reporter.showResult(false).report();
          // A failed show discards the ad, but unlike dismissal it starts no new load.
          interstitialAd = null;
          if (listener != null) {
            listener.onShowFailed(adError.getCode(),
              adError.getMessage());
          }
        }

        @Override
        public void onAdShowedFullScreenContent() {
          super.onAdShowedFullScreenContent();
          AdLog.logDebug("GAD_Interstitial", "On interstitial ad was show by " +
            "admob.");
          reporter.showResult(true).report();
          if (listener != null) {
            listener.onShow();
          }
        }

        @Override
        public void onAdImpression() {
          super.onAdImpression();
          AdLog.logDebug("GAD_Interstitial", "On interstitial ad was impression " +
            "by admob.");
          if (listener != null) {
            listener.onAdImpression();
          }
        }

        @Override
        public void onAdClicked() {
          super.onAdClicked();
          AdLog.logDebug("GAD_Interstitial", "On interstitial ad clicked by " +
            "admob.");
          reporter.click().report();
          if (listener != null) {
            listener.onClick();
          }
        }
      });
    interstitialAd.show(activity);
  }

  @Override
  protected void destroy() {
    if (interstitialAd != null) {
      // Detaching the callback stops events from the discarded ad from reaching listeners after
      // destroy.
      interstitialAd.setFullScreenContentCallback(null);
      interstitialAd = null;
    }
    adLoadListener = null;
    loadCallback = null;
    AdLog.logDebug("GAD_Interstitial", "On internal ad was destroy by admob.");
  }
}
