/*
 * Thin wrappers over Log.e, one of which logs only when the caller's flag is true.
 */
package com.dalvilix.utils;

import android.util.Log;

public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * show为调用方读取的SHOW_LOG开关，为false时不输出
     */
    public static void e(String tag, String msg, boolean show) {
        if (show) {
            Log.e(tag, msg);
        }
    }

    /**
     * Passes the throwable on, so its stack trace is logged with the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
