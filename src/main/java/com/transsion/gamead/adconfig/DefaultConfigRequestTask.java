/*
 * Starts a config request tracked by a fresh SourceRequestEvent; NetStateObserver runs it on the
 * core executor.
 */
package com.transsion.gamead.adconfig;

import com.transsion.gamead.proguard.SourceRequestEvent;

class DefaultConfigRequestTask implements Runnable {

    DefaultConfigRequestTask(NetStateObserver observer) {
    }

    @Override
    public void run() {
        AdConfigHelper.requestAdConfig(new SourceRequestEvent());
    }
}
