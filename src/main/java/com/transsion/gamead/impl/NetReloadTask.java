/*
 * Background recheck before reloading an offline-failed load. It returns if the current state
 * still equals the observer's snapshot, if the network is -1, or if the owner is loading.
 * Otherwise it calls startLoad on the main thread, either directly or by posting to the main
 * handler.
 */
package com.transsion.gamead.impl;

import android.os.Looper;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamecore.netstate.NetStateSync;

class NetReloadTask implements Runnable {
    final NetStateObserver observer;

    NetReloadTask(NetStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        if (this.observer.netState == NetStateSync.getNetState()) {
            return;
        }
        if (NetStateSync.getNetState() == -1 || this.observer.owner.loading) {
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.observer.owner.startLoad();
        } else {
            AdInitializer.get().mainHandler
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            observer.owner.startLoad();
                        }
                    });
        }
    }
}
