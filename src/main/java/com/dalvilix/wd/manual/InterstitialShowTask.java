/*
 * Runnable that showAd posts after the delay; when run, it calls showInterstitialAd, which shows
 * the ad or reloads if none is ready.
 */
package com.dalvilix.wd.manual;

public class InterstitialShowTask implements Runnable {

    public final InterstitialAdManager mManager;

    public InterstitialShowTask(InterstitialAdManager manager) {
        this.mManager = manager;
    }

    @Override
    public void run() {
        InterstitialAdManager.showInterstitialAd(mManager);
    }
}
