package com.transsion.gamead.impl;

import android.os.Looper;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamecore.netstate.NetStateSync;

class NetReloadTask implements Runnable {
    final NetStateObserver observerHolder;

    NetReloadTask(NetStateObserver observerHolder) {
        this.observerHolder = observerHolder;
    }

    @Override
    public void run() {
        if (this.observerHolder.netState == NetStateSync.getNetState()) {
            return;
        }
        if (NetStateSync.getNetState() == -1 || this.observerHolder.owner.loading) {
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.observerHolder.owner.startLoad();
        } else {
            AdInitializer.get().mainHandler
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            observerHolder.owner.startLoad();
                        }
                    });
        }
    }
}
