/*
 * Registers the held observer on the network-state LiveData with observeForever; AdConfigHelper
 * posts this task to the main thread handler.
 */
package com.transsion.gamead.adconfig;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

class AddNetObserverTask implements Runnable {
    final Observer observer;

    AddNetObserverTask(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().observeForever(observer);
    }
}
