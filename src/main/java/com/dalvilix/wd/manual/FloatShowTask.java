/*
 * Runnable that showAd posts after the delay; on the handler's thread it calls showFloatAd for its
 * manager.
 */
package com.dalvilix.wd.manual;

public class FloatShowTask implements Runnable {

    public final FloatAdManager mManager;

    public FloatShowTask(FloatAdManager manager) {
        this.mManager = manager;
    }

    @Override
    public void run() {
        FloatAdManager.showFloatAd(mManager);
    }
}
