/*
 * Unregisters the held observer from the network-state LiveData; AdConfigHelper posts this task to
 * the main thread handler, as LiveData requires.
 */
package com.transsion.gamead.adconfig;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

class RemoveNetObserverTask implements Runnable {
    final Observer observer;

    RemoveNetObserverTask(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().removeObserver(observer);
    }
}
