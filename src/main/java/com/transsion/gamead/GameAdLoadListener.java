/*
 * Reports whether an ad load succeeded or failed with a code.
 */
package com.transsion.gamead;

public interface GameAdLoadListener {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode, String message);
}
