/*
 * Runnable that showAd posts after its delay; it renders the ad through
 * NativeBannerManager.renderNativeAd.
 */
package com.dalvilix.wd.manual;

public class RefreshTask implements Runnable {
    public final NativeBannerManager manager;

    public RefreshTask(NativeBannerManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        NativeBannerManager.renderNativeAd(manager);
    }
}
