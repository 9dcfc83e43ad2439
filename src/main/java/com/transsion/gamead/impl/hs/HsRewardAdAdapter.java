/*
 * Rewarded-video adapter built on TVideoAd. doLoad creates an HsRewardListener holding the
 * caller's load listener. startLoad then destroys any previous TVideoAd, builds a new one wired to
 * that listener and starts loading, and doShow attaches the show listener and plays the ad. The
 * inner listener shares the outer loading and loaded flags, the reporter and the context: it
 * reports each event and forwards it to the game's listeners. It also starts the next load after a
 * close when preload is allowed, and sends errors either to the base retry handling or straight to
 * the caller.
 */
package com.transsion.gamead.impl.hs;

import android.app.Activity;

import com.hisavana.common.bean.TAdErrorCode;
import com.hisavana.common.bean.TAdRequestBody;
import com.hisavana.common.interfacz.TAdListener;
import com.hisavana.mediation.ad.TVideoAd;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.GameRewardItem;
import com.transsion.gamead.adconfig.AdConfigHelper;
import com.transsion.gamead.constant.AdSwitchConfig;
import com.transsion.gamead.impl.BaseRewardAd;
import com.transsion.gamead.proguard.AdLog;

public class HsRewardAdAdapter extends BaseRewardAd {
    private static final String LOG_TAG = "GAD_Reward";

    /**
     * Replaced on every startLoad, and the old instance is destroyed first, so at most one video
     * ad object is held at a time.
     */
    private TVideoAd rewardVideoAd;

    /**
     * Created in doLoad and handed to the request in startLoad, so doLoad must run first or the
     * request is built with a null listener.
     */
    private HsRewardListener rewardListener;

    @Override
    protected void doRelease() {
        AdLog.logDebug(LOG_TAG, "On reward destroy by hs.");
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
        }
        loading = false;
        // After release, a startLoad without a fresh doLoad requests an ad with no listener
        // attached.
        rewardListener = null;
    }

    @Override
    protected boolean isAdLoaded() {
        // The object exists from the moment a load starts, so hasAd is what tells a finished load
        // from one still pending.
        return rewardVideoAd != null && rewardVideoAd.hasAd();
    }

    @Override
    protected void startLoad() {
        loading = true;
        String unitId = AdInitializer.get().rewardUnitId;
        // A null context is treated as a destroyed adapter: the flag is reset, release runs and no
        // request is made.
        if (context == null) {
            loading = false;
            AdLog.logError(LOG_TAG, "Can not get context,maybe reward is on destroy by hs.");
            release();
            return;
        }

        AdLog.logDebug(LOG_TAG, "Call load reward ad by hs , ad unit id = " + unitId);

        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
        }
        // Only the application context is given to the ad object, so it holds no reference to the
        // particular context stored in the base class.
        rewardVideoAd = new TVideoAd(context.getApplicationContext(), unitId);
        rewardVideoAd.setRequestBody(new TAdRequestBody.AdRequestBodyBuild().setAdListener(rewardListener).build());
        rewardVideoAd.loadAd();
    }

    @Override
    protected void doLoad(final GameAdLoadListener loadListener) {
        rewardListener = new HsRewardListener();
        rewardListener.setLoadListener(loadListener);
    }


    @Override
    protected void doShow(Activity activity, GameAdRewardShowListener showListener) {
        AdLog.logDebug(LOG_TAG, "Call show reward ad by hs.");
        if (rewardListener != null) {
            rewardListener.setShowListener(showListener);
        }
        rewardVideoAd.show(activity);
    }

    @Override
    protected void onLoadFailed(int status, String message, GameAdLoadListener loadListener) {
        AdLog.logError(LOG_TAG, "Retry much times! Stop to retry.");
        if (loadListener != null) {
            loadListener.onAdFailedToLoad(status, message);
        }
    }


    private class HsRewardListener extends TAdListener {
        private GameAdLoadListener loadListener;

        @Override
        public void onLoad() {
            super.onLoad();
            AdLog.logDebug(LOG_TAG, "On load reward successful by hs.");
            // An ad that arrives after the context is gone is released instead of being marked
            // loaded, and the load listener is never called.
            if (context == null) {
                AdLog.logError(LOG_TAG, "Internal ad was loaded,but context is null,maybe ad had bean destroy.");
                release();
                return;
            }
            loaded = true;
            resetState();
            reporter.loadResult(true).report();
            loading = false;
            if (loadListener != null) {
                loadListener.onAdLoaded();
            }
        }

        public void onClicked(int priority) {
            AdLog.logVerbose(LOG_TAG, "On click reward ad by hs.");
            reporter.click().report();
            if (showListener != null) {
                showListener.onClick();
            }
        }

        public void onShow(int priority) {
            if (showListener != null) {
                showListener.onShow();
            }
            AdLog.logVerbose(LOG_TAG, "On show reward ad by hs. The ad source = " + priority);
            reporter.showResult(true).report();
        }

        public void onClosed(int priority) {
            AdLog.logVerbose(LOG_TAG, "On close reward ad by hs.");
            reporter.close().report();

            // The preload reuses this same listener, so its load result goes to the load listener
            // from the most recent doLoad call.
            if (AdConfigHelper.canRewardPreload()) {
                AdLog.logDebug(LOG_TAG, "Auto load next reward ad by hs.");
                startLoad();
            }
            if (showListener != null) {
                showListener.onClose();
            }
        }

        @Override
        public void onRewarded() {
            super.onRewarded();
            AdLog.logDebug(LOG_TAG, "On get reward by hs.");
            reporter.reward().report();
            if (showListener != null) {
                // Every reward is reported as the default item; no amount from the ad SDK is read
                // here.
                showListener.onUserEarnedReward(GameRewardItem.DEFAULT_REWARD);
            }
        }

        public void onError(TAdErrorCode error) {
            int errCode = error.getErrorCode();
            String errMessage = error.getErrorMessage();

            AdLog.logError(LOG_TAG, "On load reward error by hs , the error code = " + errCode + ", the error message = " + errMessage);
            reporter.loadResult(false).report();
            loading = false;
            // With no context there is no retry: the caller hears the failure once and the adapter
            // releases itself.
            if (context == null) {
                AdLog.logDebug(LOG_TAG, "Can not get context,maybe reward is on destroy. Stop to retry.");
                if (loadListener != null) {
                    loadListener.onAdFailedToLoad(errCode, errMessage);
                }
                release();
                return;
            }
            loaded = false;
            // With retries switched on, the base class's handleLoadFailure gets the error and the
            // caller is not told here; otherwise the caller is told directly.
            if (AdSwitchConfig.getInstance().isRetryEnabled()) {
                handleLoadFailure(errCode, errMessage, loadListener);
            } else if (loadListener != null) {
                loadListener.onAdFailedToLoad(errCode, errMessage);
            }
        }

        public void setLoadListener(GameAdLoadListener listener) {
            this.loadListener = listener;
        }

        /**
         * Set on each doShow and kept until the next one, so click, close and reward callbacks
         * reach the listener from the latest show.
         */
        private GameAdRewardShowListener showListener;

        public void setShowListener(GameAdRewardShowListener listener) {
            this.showListener = listener;
        }
    }

}
