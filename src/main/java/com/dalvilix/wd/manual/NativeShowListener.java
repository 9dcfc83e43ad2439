/*
 * Receives the AdHelper show callbacks for one NativeBannerManager and forwards click, close, show
 * and show-failure events to its mListener, tagged with its mParam, while impressions are only
 * logged. When mListener is null, every handler only logs.
 */
package com.dalvilix.wd.manual;

import com.dalvilix.utils.LogUtils;
import com.transsion.gamead.GameAdShowListener;

public class NativeShowListener implements GameAdShowListener {
    private static final String TAG = "NativeBannerManager";

    public final NativeBannerManager manager;

    public NativeShowListener(NativeBannerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdImpression() {
        LogUtils.e(TAG, "onAdImpression");
    }

    @Override
    public void onClick() {
        LogUtils.e(TAG, "onClick");
        if (NativeBannerManager.listenerOf(manager) != null) NativeBannerManager.listenerOf(manager).onAdClick(NativeBannerManager.paramOf(manager));
    }

    @Override
    public void onClose() {
        LogUtils.e(TAG, "onClose");
        if (NativeBannerManager.listenerOf(manager) != null) NativeBannerManager.listenerOf(manager).onAdClose(NativeBannerManager.paramOf(manager));
    }

    @Override
    public void onShow() {
        LogUtils.e(TAG, "onShow");
        if (NativeBannerManager.listenerOf(manager) != null) NativeBannerManager.listenerOf(manager).onAdShow(NativeBannerManager.paramOf(manager));
    }

    @Override
    public void onShowFailed(int code, String msg) {
        LogUtils.e(TAG, "onShowFailed");
        // The failure reaches onAdFailed as "code,msg", the same format loadAd uses for load
        // failures.
        if (NativeBannerManager.listenerOf(manager) != null) NativeBannerManager.listenerOf(manager).onAdFailed(NativeBannerManager.paramOf(manager), code + "," + msg);
    }
}
