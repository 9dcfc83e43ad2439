/*
 * Loads and shows rewarded video ads through the TopOn SDK, using the context, loading and loaded
 * flags and reporter inherited from BaseRewardAd. doLoad creates a RewardVideoListener that holds
 * the caller's load listener. startLoad then builds a fresh ATRewardVideoAd bound to that
 * listener, and doShow adds the show listener before playing. The inner listener's SDK callbacks
 * update the flags, report analytics, and forward events to the game's listeners. They also retry
 * failed loads when the switch config allows, and start the next load after a close when
 * preloading is on. doRelease detaches and drops both the ad and the listener.
 */
package com.transsion.gamead.impl.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.GameRewardItem;
import com.transsion.gamead.adconfig.AdConfigHelper;
import com.transsion.gamead.constant.AdSwitchConfig;
import com.transsion.gamead.impl.BaseRewardAd;
import com.transsion.gamead.proguard.AdLog;

/**
 * TopOn reward video ad.
 */
public class TopOnRewardAd extends BaseRewardAd {
    /**
     * Replaced on every startLoad; null before the first load and after doRelease.
     */
    private ATRewardVideoAd rewardAd;
    /**
     * Shared by each ad object this instance builds, including the preload after a close, so its
     * load and show listeners carry over to later loads.
     */
    private RewardVideoListener rewardListener;

    @Override protected void startLoad() {
        // Without a context no SDK ad can be built, so the flag is cleared and the instance is
        // released instead of loading.
        if (context == null) {
            loading = false;
            AdLog.logError("GAD_Reward", "Can not get context,maybe interstitial is on destroy by admob.");
            release();
            return;
        }
        loading = true;
        String adUnitId = AdInitializer.get().rewardUnitId;
        AdLog.logDebug("GAD_Reward", "Call load reward ad by top on , ad unit id = " + adUnitId);
        // Built with the application context rather than the caller's context.
        rewardAd = new ATRewardVideoAd(context.getApplicationContext(), adUnitId);
        // Attaches whatever rewardListener is current; if doLoad has not run yet this is null and
        // no load callbacks reach the game.
        rewardAd.setAdListener(rewardListener);
        rewardAd.load();
    }

    /**
     * Only prepares the listener; the SDK request itself is made in startLoad.
     */
    @Override protected void doLoad(GameAdLoadListener loadListener) {
        rewardListener = new RewardVideoListener();
        rewardListener.setLoadListener(loadListener);
    }

    @Override protected void doShow(Activity activity, GameAdRewardShowListener showListener) {
        AdLog.logDebug("GAD_Reward", "Call show reward ad by top on.");
        if (rewardListener != null) {
            rewardListener.setShowListener(showListener);
        }
        // rewardAd must be non-null here, so a load must have started with no release since.
        rewardAd.show(activity);
    }

    /**
     * Forwards the final failure to the caller without touching the loading or loaded flags.
     */
    @Override protected void onLoadFailed(int errorCode, String errorDesc,
            GameAdLoadListener loadListener) {
        AdLog.logError("GAD_Reward", "Retry much times! Stop to retry.");
        if (loadListener != null) {
            loadListener.onAdFailedToLoad(errorCode, errorDesc);
        }
    }

    @Override protected boolean isAdLoaded() {
        // False before the first load and after doRelease, since rewardAd is null then.
        return rewardAd != null && rewardAd.isAdReady();
    }

    @Override protected void doRelease() {
        AdLog.logDebug("GAD_Reward", "On reward destroy by top on.");
        if (rewardAd != null) {
            // Detaching the listener stops later SDK callbacks from reaching this released
            // instance.
            rewardAd.setAdListener(null);
        }
        rewardAd = null;
        // With the listener gone, a later doShow skips setting the show listener.
        rewardListener = null;
    }

    private class RewardVideoListener implements ATRewardVideoListener {
        private GameAdLoadListener loadListener;
        private GameAdRewardShowListener showListener;

        public void setLoadListener(GameAdLoadListener loadListener) {
            this.loadListener = loadListener;
        }

        public void setShowListener(GameAdRewardShowListener showListener) {
            this.showListener = showListener;
        }

        @Override public void onRewardedVideoAdLoaded() {
            AdLog.logDebug("GAD_Reward", "On reward ad loaded successful by top on.");
            // The ad finished loading after the owner lost its context, so it is released instead
            // of being marked loaded.
            if (context == null) {
                AdLog.logError("GAD_Reward",
                        "Internal ad was loaded,but context is null,maybe ad had bean destroy.");
                release();
                return;
            }
            // The flags are set, state reset and the result reported before onAdLoaded runs, so
            // the game sees final state.
            loaded = true;
            resetState();
            reporter.loadResult(true).report();
            loading = false;
            if (loadListener != null) {
                loadListener.onAdLoaded();
            }
        }

        @Override public void onRewardedVideoAdFailed(AdError adError) {
            AdLog.logError("GAD_Reward",
                    "On reward ad video failed by top on."
                            + " The error code = "
                            + adError.getCode()
                            + ", the error message = "
                            + adError.getDesc());
            reporter.loadResult(false).report();
            loading = false;
            // Without a context no retry is tried: the failure goes straight to the load listener
            // and the instance is released.
            if (context == null) {
                AdLog.logDebug("GAD_Reward",
                        "Can not get context,maybe reward is on destroy by top on. Stop to retry.");
                if (loadListener != null) {
                    loadListener.onAdFailedToLoad(Integer.parseInt(adError.getCode()),
                            adError.getDesc());
                }
                release();
                return;
            }
            loaded = false;
            // With retry on, handleLoadFailure decides the next step; otherwise the error goes to
            // the load listener at once.
            if (AdSwitchConfig.getInstance().isRetryEnabled()) {
                handleLoadFailure(Integer.parseInt(adError.getCode()), adError.getDesc(),
                        loadListener);
            } else {
                if (loadListener != null) {
                    loadListener.onAdFailedToLoad(Integer.parseInt(adError.getCode()),
                            adError.getDesc());
                }
            }
        }

        @Override public void onReward(ATAdInfo atAdInfo) {
            AdLog.logDebug("GAD_Reward", "On earned reward by TopOn.");
            reporter.reward().report();
            if (showListener != null) {
                // Every reward grants the fixed default item; nothing from atAdInfo is used.
                showListener.onUserEarnedReward(GameRewardItem.DEFAULT_REWARD);
            }
        }

        @Override public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            AdLog.logDebug("GAD_Reward", "On reward ad video plat start by TopOn.");
            if (showListener != null) {
                showListener.onShow();
            }
            reporter.showResult(true).report();
        }

        @Override public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
            AdLog.logDebug("GAD_Reward", "On reward ad video plat end by top on.");
        }

        @Override public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            AdLog.logError("GAD_Reward", "On reward ad video play fail by top on."
                    + " The error code = "
                    + adError.getCode()
                    + ",the error message = "
                    + adError.getDesc());
            reporter.showResult(false).report();
            if (showListener != null) {
                showListener.onShowFailed(Integer.parseInt(adError.getCode()), adError.getDesc());
            }
        }

        @Override public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            AdLog.logDebug("GAD_Reward", "On reward ad video closed by top on.");
            reporter.close().report();
            // The preload reuses this same listener, so its show listener stays set; the new load
            // starts before the game gets onClose.
            if (AdConfigHelper.canRewardPreload()) {
                AdLog.logDebug("GAD_Reward", "Auto load next reward ad by top on.");
                startLoad();
            }
            if (showListener != null) {
                showListener.onClose();
            }
        }

        @Override public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            AdLog.logDebug("GAD_Reward", "On reward ad video clicked by top on.");
            reporter.click().report();
            if (showListener != null) {
                showListener.onClick();
            }
        }
    }
}
