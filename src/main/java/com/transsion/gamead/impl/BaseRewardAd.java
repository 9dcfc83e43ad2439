/*
 * Shared lifecycle for reward ads. load rejects duplicate requests, gives the listener to the
 * subclass through doLoad, and starts a load; subclasses then route failures into
 * handleLoadFailure. Failures before any network change retry up to three times at 15-second
 * intervals. Once a connection appears, the broadcast receiver resets the counters and switches to
 * at most two 10-second retries. Every retry runs on one main-looper Handler, so resetState,
 * release and onNetworkConnected each cancel all pending retries at once.
 */
package com.transsion.gamead.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.transsion.gamead.AdSdk;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.constant.AdSwitchConfig;
import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamead.proguard.AdReporter;
import com.transsion.gamead.proguard.RewardRequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseRewardAd implements AdBaseMarker {

    protected Context context;
    protected int loadRetryCount = 0;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected boolean loading = false;
    protected boolean loaded = false;
    /**
     * True until the first connect transition after load or release; onNetworkConnected consumes
     * it instead of retrying.
     */
    protected boolean firstLoad = true;
    /**
     * Set when a connect transition is handled; it routes handleLoadFailure to the network retry
     * path until resetState clears it.
     */
    protected boolean netConnected = false;
    private NetworkReceiver netReceiver;
    /**
     * Marks that a 15-second retry is pending; onNetworkConnected moves this into
     * wasRetryScheduled, which decides whether exhausted network retries report failure.
     */
    private boolean retryScheduled = false;
    private boolean wasRetryScheduled = false;
    protected int netRetryCount = 0;
    /**
     * Both objects are built from the reward unit id at construction; show records each display on
     * the request tracker.
     */
    protected final RewardRequestParams requestParams = new RewardRequestParams(AdSdk.getRewardUnitId());
    protected final AdReporter reporter = new AdReporter(AdSdk.getRewardUnitId());

    /**
     * Load reward
     */
    public void load(Context context, final GameAdLoadListener loadListener) {
        // A load that is already in progress is rejected with -50 rather than queued.
        if (loading) {
            AdLog.logDebug("GAD_Reward", "Reward ad is loading,please wait for result.");
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-50, "Ad is loading.");
            }
            return;
        }

        if (isAdLoaded()) {
            if (loadListener != null) {
                AdLog.logDebug("GAD_Reward", "Reward ad had load.");
                loadListener.onAdLoaded();
            }
            return;
        }

        // Cancels retries left over from an earlier load and zeroes the counters before the new
        // request.
        resetState();
        this.context = context;
        doLoad(loadListener);
        // The receiver is registered once, on the application context, so it is not tied to the
        // passed context; release removes it.
        if (netReceiver == null) {
            this.netReceiver = new NetworkReceiver();
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            netFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context.getApplicationContext().registerReceiver(netReceiver, netFilter);
        }
        startLoad();
    }

    public boolean isReady() {
        return isAdLoaded();
    }

    protected abstract void doLoad(GameAdLoadListener loadListener);

    protected abstract void startLoad();

    protected abstract void onLoadFailed(int code, String msg, GameAdLoadListener loadListener);

    public void release() {
        // If unregistering throws, netReceiver stays set, so a later load does not register a
        // second receiver.
        if (netReceiver != null && context != null) {
            try {
                context.getApplicationContext().unregisterReceiver(netReceiver);
                netReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        resetState();
        doRelease();
        // With firstLoad restored, the first connect transition after the next load is ignored
        // again.
        this.firstLoad = true;
        this.loading = false;
        this.context = null;
    }

    /**
     * Example: at counts 0 and 1, retries are scheduled 10 seconds out and skipped if the ad has
     * loaded by then. At count 2, failure is reported only if a 15-second retry was pending at
     * connect time and a listener is given.
     */
    private void retryLoadOnNetwork(final int code, final String msg, final GameAdLoadListener loadListener){
        if (netRetryCount < 2) {
            netRetryCount += 1;
            AdLog.logDebug("GAD_Reward", "Will retry to load reward due to network is connect. Current retry time is " + netRetryCount);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdLoaded()) {
                        AdLog.logDebug("GAD_Reward", "Call to retry load reward.");
                        startLoad();
                    }
                }
            }, 10 * 1000);
        } else {
            AdLog.logDebug("GAD_Reward", "Up to max retry time while network is connect.");
            if (wasRetryScheduled && loadListener != null) {
                onLoadFailed(code, msg, loadListener);
            }
        }
    }

    protected abstract void doRelease();

    protected abstract boolean isAdLoaded();

    public void show(Activity activity, GameAdRewardShowListener rewardShowListener) {
        // A finishing activity is treated the same as null and rejected with -30.
        if (activity == null || activity.isFinishing()) {
            AdLog.logError("GAD_Reward", "Activity is null or activity is finish.");
            if (rewardShowListener != null) {
                rewardShowListener.onShowFailed(-30, "Param must be not null.");
            }
            return;
        }

        if (isAdLoaded()) {
            requestParams.getShowTracker().onShow();
            doShow(activity, rewardShowListener);
        } else {
            AdLog.logError("GAD_Reward", "Reward ad is not ready,please call load first.");
            if (rewardShowListener != null) {
                rewardShowListener.onShowFailed(-3, "Reward ad is not ready, you should call load first or wait to loaded.");
            }
        }
    }

    protected abstract void doShow(Activity activity, GameAdRewardShowListener rewardShowListener);


    /**
     * Turns connectivity broadcasts into network-type transitions and calls onNetworkConnected
     * only on entering wifi or mobile from another type.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        private long lastWifiTime = 0;

        private long lastMobileTime = 0;

        private long lastNoneTime = 0;

        private SimpleDateFormat timeFormat;

        /**
         * -3 matches none of the computed types, so the first broadcast always counts as a
         * transition.
         */
        private int lastNetType = -3;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (timeFormat == null) {
                    timeFormat = new SimpleDateFormat("yyyyMMddhhmmss");
                }
                // Parsed as a long, the formatted time serves as a per-second key, and a broadcast
                // in the same second as any recorded transition is dropped.
                long timeNow = Long.valueOf(timeFormat.format(new Date()));
                //ignore repeated broadcasts within the same second
                if ((timeNow == lastWifiTime)
                        || (timeNow == lastMobileTime)
                        || (timeNow == lastNoneTime)) {
                    return;
                }

                //judge net state: 0 = wifi, 1 = mobile, -1 = none or other
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // A connected network that is neither wifi nor mobile falls through to -1, the
                // same as no network.
                int netType = -1;
                if (info != null) {
                    if (info.isConnected()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            netType = 0;
                        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            netType = 1;
                        }
                    }
                }

                if ((netType == 0 && lastNetType != 0)) {//from none or mobile to wifi
                    lastWifiTime = timeNow;//recod the time
                    lastNetType = netType;
                    onNetworkConnected(BaseRewardAd.this);
                } else if ((netType == 1 && lastNetType != 1)) { //from none or wifi to mobile
                    lastMobileTime = timeNow;
                    lastNetType = netType;
                    onNetworkConnected(BaseRewardAd.this);
                } else if ((netType == -1 && lastNetType != -1)) { //from wifi or mobile to none
                    // Losing the network only records the state, so the next connect is seen as a
                    // change.
                    lastNoneTime = timeNow;
                    lastNetType = netType;
                }
            }
        }
    }

    /**
     * Only clears firstLoad the first time. After that, when retry is enabled, it resets all retry
     * state and starts the network path; netRetryCount was just zeroed, so this call always
     * schedules a retry.
     */
    static void onNetworkConnected(final BaseRewardAd rewardAd) {
        if (rewardAd.firstLoad) {
            rewardAd.firstLoad = false;
            return;
        }
        if (AdSwitchConfig.getInstance().isRetryEnabled()){
            // Passing null removes every pending LoadRetryTask and network retry on this handler.
            rewardAd.mainHandler.removeCallbacksAndMessages(null);
            rewardAd.loadRetryCount = 0;
            rewardAd.netRetryCount = 0;
            rewardAd.netConnected = true;
            rewardAd.wasRetryScheduled = false;
            if (rewardAd.retryScheduled){
                rewardAd.retryScheduled = false;
                rewardAd.wasRetryScheduled = true;
            }
            rewardAd.retryLoadOnNetwork(-1, "", null);
        }

    }

    protected void resetState() {
        mainHandler.removeCallbacksAndMessages(null);
        loadRetryCount = 0;
        netRetryCount = 0;
        netConnected = false;
    }

    /**
     * Example: with netConnected false, failures at loadRetryCount 0, 1 and 2 each schedule a
     * LoadRetryTask 15 seconds out. The fourth failure, at 3, clears retryScheduled and calls
     * onLoadFailed.
     */
    protected void handleLoadFailure(final int errorCode, final String message, final GameAdLoadListener listener) {
        if (netConnected) {
            retryLoadOnNetwork(errorCode, message, listener);
        } else if (loadRetryCount < 3) {
            retryScheduled = true;
            loadRetryCount += 1;
            AdLog.logDebug("GAD_Reward", "Will retry to load reward in next time = 15000,current retry time = " + loadRetryCount);
            mainHandler.postDelayed(new LoadRetryTask(this), 15000L);
        } else {
            retryScheduled = false;
            onLoadFailed(errorCode, message, listener);
        }
    }

}
