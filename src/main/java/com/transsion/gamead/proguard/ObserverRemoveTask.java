/*
 * Runnable that unregisters the given observer from the shared network-state LiveData;
 * LiveData.removeObserver must be called on the main thread, so the task is meant to be posted
 * there.
 */
package com.transsion.gamead.proguard;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

/** Removes the float ad cache's network observer (main thread). */
class ObserverRemoveTask implements Runnable {
    final Observer<Integer> observer;

    ObserverRemoveTask(AdCache adCache, Observer<Integer> observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().removeObserver(observer);
    }
}
