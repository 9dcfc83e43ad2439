/*
 * Loads the class through the context's class loader and calls its static get(key, def) by
 * reflection; any failure, such as the class or method being unavailable, returns def.
 */
package com.transsion.gamecore.util;

import android.content.Context;

/** Reads android.os.SystemProperties (hidden API) through reflection. */
class SystemPropertiesProxy {

    static String get(Context context, String key, String def) {
        try {
            Class<?> clazz = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
