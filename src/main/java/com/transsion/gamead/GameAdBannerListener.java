package com.transsion.gamead;

public interface GameAdBannerListener {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode, String message);

    void onAdImpression();

    /** The user clicked the banner. */
    void onAdOpened();

    void onAdClosed();
}
