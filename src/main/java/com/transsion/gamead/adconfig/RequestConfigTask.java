/*
 * Calls AdConfigHelper.requestAdConfig with the stored event; getAdConfig queues it right after
 * reading the cached config.
 */
package com.transsion.gamead.adconfig;

import com.transsion.gamead.proguard.SourceRequestEvent;

/**
 * 单线程池的任务，网络请求
 */
class RequestConfigTask implements Runnable {
    final SourceRequestEvent event;

    RequestConfigTask(SourceRequestEvent event) {
        this.event = event;
    }

    @Override
    public void run() {
        AdConfigHelper.requestAdConfig(event);
    }
}
