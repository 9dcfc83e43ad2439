/*
 * Asks the float ad cache to request more ads when the network state changes to a known value; -1
 * is ignored but still recorded, so the next real state counts as a change.
 */
package com.transsion.gamead.proguard;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

/** Requests the float ads again when the network comes back. */
class NetStateObserver implements Observer<Integer> {
    final AdCache adCache;
    int netState = NetStateSync.getNetState();

    NetStateObserver(AdCache adCache) {
        this.adCache = adCache;
    }

    @Override
    public void onChanged(Integer state) {
        if (state != -1 && state != netState) {
            GameSDKUtils.LOG.i("Float: net state change " + state + ", request again.");
            adCache.shouldRequestMore();
        }
        netState = state;
    }
}
