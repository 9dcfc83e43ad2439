/*
 * Registers the given observer on the network state LiveData with observeForever, which LiveData
 * requires on the main thread; nothing here removes it.
 */
package com.transsion.gamead.proguard;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

/** Adds the float ad cache's network observer (main thread). */
class ObserverAddTask implements Runnable {
    final Observer<Integer> observer;

    ObserverAddTask(AdCache adCache, Observer<Integer> observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().observeForever(observer);
    }
}
