/*
 * Forwards the ad SDK's display callbacks for one NativeInterstitial to that object's interstitial
 * listener, passing the object's param value with each event. Show, click and close are forwarded
 * only when a listener is set, and impression is only logged. showNativeAd creates a new instance
 * for each display attempt.
 */
package com.dalvilix.wd.manual;

import android.view.View;

import com.dalvilix.utils.LogUtils;
import com.transsion.gamead.GameAdShowListener;

public class AdShowListener implements GameAdShowListener {

    public final NativeInterstitial ni ;

    public AdShowListener(NativeInterstitial ni){
        this.ni = ni ;
    }

    @Override
    public void onShow() {
        LogUtils.e("NativeInterstitialManager", "onShow");

        if (null != NativeInterstitial.getListenerOnShow(ni)) {
            NativeInterstitial.getListenerForShow(ni).onAdShow(NativeInterstitial.getParamOnShow(ni));
        }
    }

    @Override
    public void onAdImpression() {
        LogUtils.e("NativeInterstitialManager", "onAdImpression");
    }

    @Override
    public void onClick() {
        LogUtils.e("NativeInterstitialManager", "onClick");

        if (null != NativeInterstitial.getListenerOnClick(ni)) {
            NativeInterstitial.getListenerForClick(ni).onAdClick(NativeInterstitial.getParamOnClick(ni));
        }
    }

    @Override
    public void onClose() {
        LogUtils.e("NativeInterstitialManager", "onClose");

        if (null != NativeInterstitial.getListenerOnClose(ni)) {
            NativeInterstitial.getListenerForClose(ni).onAdClose(NativeInterstitial.getParamOnClose(ni));
        }
    }

    @Override
    public void onShowFailed(int code, String msg) {
        LogUtils.e("NativeInterstitialManager", "onShowFailed");
        // Undoes what showNativeAd set up, clearing the container and hiding the mask, so a failed
        // display does not leave the dimmed overlay blocking the activity.
        ni.adContainer.removeAllViews();
        ni.maskLayout.setVisibility(View.GONE);

        if (null != NativeInterstitial.getListenerOnShowFailed(ni)) {
            // The SDK's code and message are joined as "code,msg", so code 3 with message
            // "timeout" is reported as "3,timeout".
            NativeInterstitial.getListenerForShowFailed(ni).onAdFailed(NativeInterstitial.getParamOnShowFailed(ni),code + "," + msg);
        }
    }
}
