/*
 * Delayed retry posted by handleLoadFailure; it restarts loading only if the reward ad has not
 * loaded meanwhile.
 */
package com.transsion.gamead.impl;

import com.transsion.gamead.proguard.AdLog;

class LoadRetryTask implements Runnable {

    final BaseRewardAd rewardAd;

    LoadRetryTask(BaseRewardAd rewardAd) {
        this.rewardAd = rewardAd;
    }

    @Override
    public void run() {
        if (!rewardAd.isAdLoaded()) {
            AdLog.logDebug("GAD_Reward", "Call to retry load reward.");
            rewardAd.startLoad();
        }
    }
}
