package com.transsion.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

/** Replacement for Transsion's core library (not served here): named SharedPreferences of the app. */
public class SharedPreferencesUtil {

    private final SharedPreferences sp;

    private SharedPreferencesUtil(String name) {
        sp = CoreUtil.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(String name) {
        return new SharedPreferencesUtil(name);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
