/*
 * Main-thread task that registers the given observer on the net-state LiveData with
 * observeForever, so it stays active without a lifecycle owner until removed; BaseAdLoader posts
 * it when a load fails offline.
 */
package com.transsion.gamead.impl;

import androidx.lifecycle.Observer;

import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamecore.netstate.NetStateSync;

class NetObserverRegistrar implements Runnable {

    final BaseAdLoader owner;
    final Observer observer;


    NetObserverRegistrar(BaseAdLoader owner, Observer observer) {
        this.owner = owner;
        this.observer = observer;
    }

    @Override
    public void run() {
        AdLog.logDebug("GAD_Process", owner.adTag + " run()-> add net observer");
        NetStateSync.getNetStateLiveData().observeForever(observer);
    }
}
