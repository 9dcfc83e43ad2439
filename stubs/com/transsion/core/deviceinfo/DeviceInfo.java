package com.transsion.core.deviceinfo;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.transsion.core.CoreUtil;

/**
 * Replacement for Transsion's core library (not served here): the Google advertising id, read off the
 * main thread through the advertising id client and kept for later reads.
 */
public class DeviceInfo {

    private static volatile String gaid = "";

    public static String getGAIdInThread() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(CoreUtil.getContext());
            if (info != null && info.getId() != null) {
                gaid = info.getId();
            }
        } catch (Exception e) {
            Log.w("DeviceInfo", "GAID not available: " + e);
        }
        return gaid;
    }

    public static String getGAId() {
        return gaid;
    }
}
