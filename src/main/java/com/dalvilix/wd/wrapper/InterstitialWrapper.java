/*
 * Interstitial ads. Only a close hook is added, and its default does nothing.
 */
package com.dalvilix.wd.wrapper;

import com.dalvilix.wd.listener.WInterstitialListener;

public abstract class InterstitialWrapper extends BaseAdWrapper<WInterstitialListener> {

    /**
     * 关闭原生插屏；全屏插屏由广告自身关闭，没有要关闭的视图
     */
    public void closeNativeInterstitialAd() {
    }
}
