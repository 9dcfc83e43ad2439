/*
 * Reads and writes single values in a named private SharedPreferences file, picking the typed
 * accessor from the value's class.
 */
package com.dalvilix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

    /**
     * 按值的类型（Integer、Boolean，其余按String）写入名为fileName的SharedPreferences
     */
    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Anything that is not an Integer or Boolean, null included, is stored as its
            // String.valueOf text, so it reads back only as a String.
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once, writes the file in the background and reports no result.
        editor.apply();
    }

    /**
     * 按默认值的类型读取，未写入过时返回默认值
     */
    public static Object get(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
