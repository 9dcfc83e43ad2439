/*
 * Wraps a BannerAd so that a Handler can call its loadAd later, after a delay.
 */
package com.dalvilix.wd.manual;

public class LoadAdRunnable implements Runnable{
    public final BannerAd banner;

    public LoadAdRunnable(BannerAd banner){
        this.banner=banner;
    }

    @Override
    public void run() {
        banner.loadAd();
    }
}
