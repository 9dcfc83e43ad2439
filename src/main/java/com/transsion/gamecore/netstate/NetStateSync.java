/*
 * Keeps a LiveData holding the connected active network's type, or -1 when none is connected,
 * refreshed by a connectivity-change receiver that init registers. Both getNetState and
 * getNetGeneralName go through activeNetwork, which treats a present but unconnected network as
 * none. The LiveData stays empty until init has run.
 */
package com.transsion.gamecore.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.transsion.core.CoreUtil;

import java.util.Locale;

/** The network state (the active network's type, -1 for none), kept up to date from connectivity changes. */
public class NetStateSync {
    private static final MutableLiveData<Integer> netState = new MutableLiveData<>();
    private static boolean registered;

    public static synchronized void init() {
        // The synchronized method plus this flag keep one receiver registered however often init
        // is called.
        if (registered) {
            return;
        }
        registered = true;
        // postValue lets init run off the main thread; the receiver runs on the main thread and
        // can use setValue.
        netState.postValue(getNetState());
        CoreUtil.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Integer state = getNetState();
                // Equal states are dropped so observers see only changes; if the first posted
                // value has not landed yet, getValue is null and the new state is set.
                if (!state.equals(netState.getValue())) {
                    netState.setValue(state);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static LiveData<Integer> getNetStateLiveData() {
        return netState;
    }

    public static int getNetState() {
        NetworkInfo info = activeNetwork();
        return info == null ? -1 : info.getType();
    }

    public static String getNetGeneralName() {
        NetworkInfo info = activeNetwork();
        // Example: a connected Wi-Fi network gives "wifi", no connected network gives "none".
        return info == null ? "none" : info.getTypeName().toLowerCase(Locale.US);
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) CoreUtil.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }
}
