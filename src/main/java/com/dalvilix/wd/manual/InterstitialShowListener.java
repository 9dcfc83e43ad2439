/*
 * Passes AdHelper show callbacks for an interstitial on to the owning InterstitialAdManager's
 * listener, tagging each with the manager's mParam through its static accessors. Impressions are
 * only logged; show, click, failure and close are forwarded only when a listener is set.
 */
package com.dalvilix.wd.manual;

import com.dalvilix.utils.LogUtils;
import com.transsion.gamead.GameAdShowListener;

public class InterstitialShowListener implements GameAdShowListener {

    public final InterstitialAdManager mManager;

    public InterstitialShowListener(InterstitialAdManager manager) {
        this.mManager = manager;
    }

    @Override
    public void onAdImpression() {
        LogUtils.e("InterstitialManager", "onAdImpression");
    }

    @Override
    public void onShow() {
        LogUtils.e("InterstitialManager", "onShow");
        if (InterstitialAdManager.listenerOf(mManager) != null){
            InterstitialAdManager.listenerOf(mManager).onAdShow(InterstitialAdManager.paramOf(mManager));
        }
    }

    @Override
    public void onClick() {
        LogUtils.e("InterstitialManager", "onClick");
        if (InterstitialAdManager.listenerOf(mManager) != null){
            InterstitialAdManager.listenerOf(mManager).onAdClick(InterstitialAdManager.paramOf(mManager));
        }
    }

    @Override
    public void onShowFailed(int errorCode, String message) {
        LogUtils.e("InterstitialManager", "onShowFailed :" + errorCode + ",message");
        if (InterstitialAdManager.listenerOf(mManager) != null){
            // The failure is sent as "code,message"; for example, code 3 with message "no fill"
            // becomes "3,no fill".
            InterstitialAdManager.listenerOf(mManager).onAdFailed(InterstitialAdManager.paramOf(mManager),errorCode + "," + message);
        }
    }

    @Override
    public void onClose() {
        LogUtils.e("InterstitialManager", "onClose");
        if (InterstitialAdManager.listenerOf(mManager) != null){
            InterstitialAdManager.listenerOf(mManager).onAdClose(InterstitialAdManager.paramOf(mManager));
        }
    }
}
