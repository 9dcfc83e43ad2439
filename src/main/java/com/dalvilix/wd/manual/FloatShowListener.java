/*
 * Passes AdHelper show callbacks for a float ad on to the owning FloatAdManager's listener,
 * tagging each with its mParam through the static accessors; impressions are only logged. Each
 * forward checks the listener for null first, so a manager with no listener only logs.
 */
package com.dalvilix.wd.manual;

import com.dalvilix.utils.LogUtils;
import com.transsion.gamead.GameAdShowListener;

public class FloatShowListener implements GameAdShowListener {

    public final FloatAdManager mManager;

    public FloatShowListener(FloatAdManager manager) {
        this.mManager = manager;
    }

    @Override
    public void onAdImpression() {
        LogUtils.e("FloatManager", "onAdImpression");
    }

    @Override
    public void onShow() {
        LogUtils.e("FloatManager", "onShow");
        if (FloatAdManager.listenerOf(mManager) != null){
            FloatAdManager.listenerOf(mManager).onAdShow(FloatAdManager.paramOf(mManager));
        }
    }

    @Override
    public void onClick() {
        LogUtils.e("FloatManager", "onClick");
        if (FloatAdManager.listenerOf(mManager) != null){
            FloatAdManager.listenerOf(mManager).onAdClick(FloatAdManager.paramOf(mManager));
        }
    }

    @Override
    public void onShowFailed(int errorCode, String message) {
        LogUtils.e("FloatManager", "onAdFailedToLoad :" + errorCode + ",message");
        if (FloatAdManager.listenerOf(mManager) != null){
            // The failure is sent as "code,message"; for example, code 3 with message "no fill"
            // becomes "3,no fill".
            FloatAdManager.listenerOf(mManager).onAdFailed(FloatAdManager.paramOf(mManager),errorCode + "," + message);
        }
    }

    @Override
    public void onClose() {
        LogUtils.e("FloatManager", "onClose");
        if (FloatAdManager.listenerOf(mManager) != null){
            FloatAdManager.listenerOf(mManager).onAdClose(FloatAdManager.paramOf(mManager));
        }
    }
}
