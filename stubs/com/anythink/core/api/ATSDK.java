package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

/** Stand-in for the AnyThink/TopOn SDK (not served here): no ad network stands behind it, so every load gets no fill. */
public class ATSDK {

    private static boolean networkLogDebug;

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void init(Context context, String appId, String appKey) {
        if (networkLogDebug) {
            Log.d("anythink", "Init the TopOn stand-in, the appid = " + appId);
        }
    }
}
