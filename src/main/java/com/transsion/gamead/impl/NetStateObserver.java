/*
 * Observer of net-state changes for one BaseAdLoader; netState keeps the state from when it was
 * created. Values of -1, or changes while the owner is loading, are ignored. Any other change runs
 * NetReloadTask on the core executor to recheck and reload.
 */
package com.transsion.gamead.impl;

import androidx.lifecycle.Observer;

import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamecore.GameCoreInitializer;

class NetStateObserver implements Observer {
    final BaseAdLoader owner;
    final int netState;

    NetStateObserver(BaseAdLoader owner, int netState) {
        this.owner = owner;
        this.netState = netState;
    }

    @Override
    public void onChanged(Object o) {
        Integer state = (Integer) o;
        AdLog.logDebug("GAD_Process", owner.adTag + " net state change " + state);
        if (state == -1 || owner.loading) {
            return;
        }
        GameCoreInitializer.get().executor
                .execute(new NetReloadTask(this));
    }
}
