package com.transsion.gslb;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for Transsion's GSLB (global server load balancing) SDK, not served here: there is no
 * balancing server, so each host given at init is served by itself.
 */
public class GslbSdk {

    public interface InitListener {
        void onInitSuccess(Map<String, String> data);

        void onInitFail();
    }

    public static void init(Context context, String[] hosts, InitListener listener) {
        if (hosts == null || hosts.length == 0) {
            Log.w("GslbSdk", "init without hosts");
            listener.onInitFail();
            return;
        }
        Map<String, String> data = new HashMap<>();
        for (String host : hosts) {
            data.put(host, host);
        }
        Log.d("GslbSdk", "init hosts " + data);
        listener.onInitSuccess(data);
    }
}
