/*
 * Delayed task that showAd posts to the handler; it performs the actual display through
 * showNativeAd.
 */
package com.dalvilix.wd.manual;

public class ShowRunnable implements Runnable {

    public final NativeInterstitial ni;

    public ShowRunnable(NativeInterstitial ni){
        this.ni = ni ;
    }

    @Override
    public void run() {
        NativeInterstitial.showNativeAd(ni);
    }
}
