/*
 * Static lookups of device identifiers: the Android ID, the advertising ID, the MAC addresses of
 * the wlan0 and p2p0 interfaces, and the mobile country code. Each reads the Application from
 * GameCoreInitializer.get(), so that object must be set up first. Checked failures are printed,
 * and the lookup yields null instead of throwing.
 */
package com.transsion.gamecore.util;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.transsion.core.CoreUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.NetworkInterfaceInfo;
import com.transsion.gamecore.track.TrackerMcc;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceParams {

    public static String androidId() {
        ContentResolver contentResolver = GameCoreInitializer.get().application.getContentResolver();
        String android_id = null;
        try {
            android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    public static String gAId() {
        Application application = GameCoreInitializer.get().application;
        try {
            // Play services' getAdvertisingIdInfo blocks and must be called off the main thread.
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(application);
            if (idInfo != null) {
                return idInfo.getId();
            }
        } catch (GooglePlayServicesNotAvailableException |
                GooglePlayServicesRepairableException
                | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static NetworkInterfaceInfo getWlanAndP2p0() {
        byte[] wlan0 = null;
        byte[] p2p0 = null;
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (interfaces != null) {
            while (interfaces.hasMoreElements()) {
                NetworkInterface nwi = interfaces.nextElement();
                byte[] mac = null;
                try {
                    mac = nwi.getHardwareAddress();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                // Interfaces without a hardware address are skipped. If two interfaces share a
                // name, the last one enumerated wins.
                if (mac == null) {
                    continue;
                }

                String name = nwi.getDisplayName();
                if ("wlan0".equals(name)) {
                    wlan0 = mac;
                } else if ("p2p0".equals(name)) {
                    p2p0 = mac;
                }
            }
        }
        // The formatted p2p0 value is passed first, then wlan0. A name that was never found stays
        // null.
        return new NetworkInterfaceInfo(MacAddressFormatter.format(p2p0), MacAddressFormatter.format(wlan0));
    }

    public static String mcc(TrackerMcc tracker, String testMcc, String fallbackTestMcc) {
        if (tracker != null) {
            tracker.mccStart();
        }
        boolean success = false;
        String mcc = null;
        // Test overrides apply only in debuggable builds. The trimmed testMcc wins, then the
        // trimmed fallbackTestMcc.
        if (GameCoreInitializer.get().debuggable) {
            int testLength = testMcc == null ? 0 : testMcc.trim().length();
            int fallbackTestLength = fallbackTestMcc == null ? 0 : fallbackTestMcc.trim().length();
            if (testLength > 0) {
                mcc = testMcc.trim();
            } else if (fallbackTestLength > 0) {
                mcc = fallbackTestMcc.trim();
            }
        }
        if (mcc == null || mcc.length() == 0) {
            TelephonyManager tm = (TelephonyManager) GameCoreInitializer.get().application.getSystemService(Context.TELEPHONY_SERVICE);
            mcc = tm.getSimOperator();
        }
        // Last source is the system property "debug.game.operator", read with an empty default.
        if (TextUtils.isEmpty(mcc)) {
            mcc = SystemPropertiesProxy.get(CoreUtil.getContext(), "debug.game.operator", "");
        }
        // The SIM operator string is MCC followed by MNC, so "310260" becomes "310". Shorter
        // values such as "46" are returned unchanged.
        if (mcc != null && mcc.length() >= 3) {
            mcc = mcc.substring(0, 3);
        }
        if (tracker != null) {
            // Success means a non-blank result, so an empty string is reported to the tracker as a
            // failure but still returned.
            success = mcc != null && mcc.trim().length() > 0;
            tracker.mccResult(success, mcc);
        }
        return mcc;
    }
}
