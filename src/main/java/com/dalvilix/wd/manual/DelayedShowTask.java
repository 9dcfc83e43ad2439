/*
 * Runnable that RewardVideoAd.showAd posts with a delay, so that RewardVideoAd.showIfReady runs
 * later for the given instance.
 */
package com.dalvilix.wd.manual;

public class DelayedShowTask implements Runnable {

    public final RewardVideoAd manager;

    public DelayedShowTask(RewardVideoAd manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        RewardVideoAd.showIfReady(manager);
    }
}
