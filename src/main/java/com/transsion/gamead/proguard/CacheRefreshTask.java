package com.transsion.gamead.proguard;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

/** Adds the float ad cache's network observer (main thread). */
class CacheRefreshTask implements Runnable {
    final Observer<Integer> observer;

    CacheRefreshTask(AdCache adCache, Observer<Integer> observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().observeForever(observer);
    }
}
