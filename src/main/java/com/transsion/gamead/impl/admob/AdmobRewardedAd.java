/*
 * Loads and shows rewarded ads through the Google Mobile Ads SDK for BaseRewardAd, updating its
 * shared context, loading, loaded and reporter fields. doLoad only stores the load listener, and
 * startLoad issues the request with a fresh RewardedLoadCallback. On success that callback stores
 * the ad and notifies the listener; on failure it reports the error and, depending on the retry
 * switch, passes it to handleLoadFailure or to the listener. doShow attaches full-screen and
 * reward callbacks that report each event and forward it to the show listener, and dismissal may
 * trigger the next load.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.GameRewardItem;
import com.transsion.gamead.adconfig.AdConfigHelper;
import com.transsion.gamead.constant.AdSwitchConfig;
import com.transsion.gamead.impl.BaseRewardAd;
import com.transsion.gamead.proguard.AdLog;

public class AdmobRewardedAd extends BaseRewardAd {

  /**
   * Non-null from a successful load until the ad is dismissed, fails to show or is released;
   * isAdLoaded reads it.
   */
  private RewardedAd rewardedAd;

  private RewardedLoadCallback loadCallback;

  private GameAdLoadListener adLoadListener;

  /**
   * Kept in a field rather than captured by the callbacks, so that once doRelease nulls it, later
   * SDK events no longer reach the caller.
   */
  private GameAdRewardShowListener rewardShowListener;

  @Override
  protected boolean isAdLoaded() {
    return rewardedAd != null;
  }

  @Override
  protected void startLoad() {
    // Marked as loading before the context check. The no-context path and both load outcomes reset
    // it.
    loading = true;
    String unitId = AdInitializer.get().rewardUnitId;
    AdRequest adRequest = new AdRequest.Builder().build();
    // Without a context the loader releases itself instead of requesting an ad.
    if (context == null) {
      AdLog.logDebug("GAD_Reward",
        "Can not get context,maybe reward is on destroy.");
      loading = false;
      release();
    } else {
      AdLog.logDebug("GAD_Reward",
        "Call load reward ad by admob, the ad unit = " + unitId);
      // A new callback is made per request and kept until doRelease clears it.
      loadCallback = new RewardedLoadCallback();
      RewardedAd.load(context.getApplicationContext(), unitId, adRequest,
        loadCallback);
    }
  }

  @Override
  protected void doShow(Activity activity,
                   final GameAdRewardShowListener showListener) {
    AdLog.logDebug("GAD_Reward", "Call show reward by admob.");
    context = activity.getApplicationContext();
    // Replaces any listener from an earlier show; every callback below reads this field at the
    // moment it fires.
    rewardShowListener = showListener;
    rewardedAd.setFullScreenContentCallback(
      new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
          super.onAdClicked();
          AdLog.logVerbose("GAD_Reward", "On click reward ad by admob.");
          reporter.click().report();
          if (rewardShowListener != null) {
            rewardShowListener.onClick();
          }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
          // Called when fullscreen content is dismissed.
          super.onAdDismissedFullScreenContent();
          AdLog.logVerbose("GAD_Reward", "On close reward ad by admob.");
          reporter.close().report();
          // The ad is used only once, so it is dropped before the optional preload. startLoad then
          // relies on the context captured at the top of doShow.
          rewardedAd = null;
          if (AdConfigHelper.canRewardPreload()) {
            AdLog.logDebug("GAD_Reward",
              "Auto load next reward ad by admob.");
            // The preload starts before onClose, so by the time the caller hears of the close a
            // new request may already be under way.
            startLoad();
          }
          if (rewardShowListener != null) {
            rewardShowListener.onClose();
          }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(
          AdError adError) {
          // Called when fullscreen content failed to show.
          super.onAdFailedToShowFullScreenContent(adError);
          AdLog.logError("GAD_Reward",
            "On reward ad failed to show by admob. The error " +
              "code = " + adError.getCode() + ", the error message " +
              "= " + adError.getMessage());
          reporter.showResult(false).report();
          // A failed show drops the ad without starting a new load.
          rewardedAd = null;
          if (rewardShowListener != null) {
            rewardShowListener.onShowFailed(adError.getCode(),
              adError.getMessage());
          }
        }

        @Override
        public void onAdImpression() {
          super.onAdImpression();
          AdLog.logDebug("GAD_Reward", "On reward ad impression by admob.");
          if (rewardShowListener != null) {
            rewardShowListener.onAdImpression();
          }
        }

        @Override
        public void onAdShowedFullScreenContent() {
          // Called when ad is shown.
          super.onAdShowedFullScreenContent();
          if (rewardShowListener != null) {
            rewardShowListener.onShow();
          }
          AdLog.logVerbose("GAD_Reward", "On reward ad show by admob.");
          reporter.showResult(true).report();
        }
      });
    // Whatever reward the SDK reports, the caller always receives GameRewardItem.DEFAULT_REWARD.
    rewardedAd.show(activity, new OnUserEarnedRewardListener() {
      @Override
      public void onUserEarnedReward(RewardItem rewardItem) {
        AdLog.logDebug("GAD_Reward", "On get reward by admob.");
        reporter.reward().report();
        if (rewardShowListener != null) {
          rewardShowListener.onUserEarnedReward(
            GameRewardItem.DEFAULT_REWARD);
        }
      }
    });
  }

  @Override
  protected void doLoad(GameAdLoadListener adLoadListener) {
    // Only records the listener that RewardedLoadCallback notifies; the request itself is made in
    // startLoad.
    this.adLoadListener = adLoadListener;
  }

  @Override
  protected void onLoadFailed(int errorCode, String errorMessage,
                   GameAdLoadListener adLoadListener) {
    AdLog.logError("GAD_Reward", "Retry much times! Stop to retry load by " +
      "admob.");
    // Logs and forwards the given error only to the listener passed in, not to the stored field.
    if (adLoadListener != null) {
      adLoadListener.onAdFailedToLoad(errorCode, errorMessage);
    }
  }

  @Override
  protected void doRelease() {
    AdLog.logDebug("GAD_Reward", "On reward destroy by admob.");
    if (rewardedAd != null) {
      // Detaching the callback keeps the released ad's events from reaching this loader.
      rewardedAd.setFullScreenContentCallback(null);
      rewardedAd = null;
    }
    loadCallback = null;
    adLoadListener = null;
    rewardShowListener = null;
    // Resets loading here too, so the flag does not stay true after a release.
    loading = false;
  }

  private class RewardedLoadCallback extends RewardedAdLoadCallback {

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
      super.onAdFailedToLoad(loadAdError);
      int errorCode = loadAdError.getCode();
      String errMessage = loadAdError.getMessage();
      AdLog.logError("GAD_Reward",
        "On load reward error by admob , the error " + "code = " +
          errorCode + ", the error message = " + errMessage);
      reporter.loadResult(false).report();
      rewardedAd = null;
      loading = false;
      // A null context means release has already run, so the error goes straight to the listener
      // and no retry is attempted.
      if (context == null) {
        AdLog.logDebug("GAD_Reward",
          "Can not get context,maybe reward is on destroy. Stop to retry.");
        if (adLoadListener != null) {
          adLoadListener.onAdFailedToLoad(errorCode, errMessage);
        }
        release();
      } else {
        loaded = false;
        // With the retry switch on, handleLoadFailure in the base class takes over. With it off,
        // the listener gets the error at once.
        if (AdSwitchConfig.getInstance().isRetryEnabled()) {
          handleLoadFailure(errorCode, errMessage, adLoadListener);
        }else{
          if (adLoadListener != null) {
            adLoadListener.onAdFailedToLoad(errorCode, errMessage);
          }
        }
      }
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
      super.onAdLoaded(rewardedAd);
      AdLog.logDebug("GAD_Reward", "On load reward successful by admob.");
      if (context == null) {
        AdLog.logError("GAD_Reward", "Reward ad was loaded,but context is null" +
          ",maybe ad had bean destroy.");
        release();
      } else {
        // The parameter shadows the field, so this check is on the newly loaded ad.
        if (rewardedAd != null) {
          rewardedAd.setOnPaidEventListener(
            new AdmobRewardPaidEventListener(AdmobRewardedAd.this));
        }
        loaded = true;
        resetState();
        reporter.loadResult(true).report();
        loading = false;
        // An explicit outer reference is needed because of the shadowing. The ad is stored after
        // loading is cleared and before onAdLoaded, so isAdLoaded is already true for the
        // listener.
        AdmobRewardedAd.this.rewardedAd = rewardedAd;
        if (adLoadListener != null) {
          adLoadListener.onAdLoaded();
        }
      }
    }
  }
}
