/*
 * Static wrapper around one MMKV store, opened in single-process mode with an encryption key. init
 * must run before any other method, because mmkv is null until then. The getters return the
 * supplied default for missing keys; getString(key) uses an empty string.
 */
package com.transsion.gamecore.util;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public class EncryptSP {

    private static MMKV mmkv;

    public static final String KEY_PRELOAD_HS = "preload_hs";
    public static final String KEY_FIRST_LAUNCH = "first_launch";
    public static final String KEY_INIT_TIME = "init_time";

    private EncryptSP() {
    }


    public static void init(Context context) {
        // MMKV.initialize must precede mmkvWithID; the application context is used so no
        // shorter-lived context is held.
        MMKV.initialize(context.getApplicationContext());
        mmkv = MMKV.mmkvWithID("GameAdConfig",
                MMKV.SINGLE_PROCESS_MODE, "GameAdEncryptKey");
    }

    public static void remove(String key) {
        mmkv.removeValueForKey(key);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mmkv.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        mmkv.encode(key, value);
    }

    public static String getString(String key, String defValue) {
        return mmkv.getString(key, defValue);
    }

    public static String getString(String key) {
        return mmkv.getString(key, "");
    }

    public static void putString(String key, String value) {
        mmkv.encode(key, value);
    }

    public static int getInt(String key, int defValue) {
        return mmkv.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        mmkv.encode(key, value);
    }

}
