/*
 * Wraps android.util.Log so messages appear only when enabled: two flags are read once at class
 * load from the GameAdLog and GameAdSecretLog tag levels, logSecretDebug follows the second and
 * the other methods the first.
 */
package com.transsion.gamead.proguard;

import android.util.Log;

public class AdLog {
    private static boolean debugEnabled = Log.isLoggable("GameAdLog", Log.DEBUG);
    private static boolean secretDebugEnabled = Log.isLoggable("GameAdSecretLog", Log.DEBUG);

    /**
     * Can only switch general logging on: once debugEnabled is true, from the system setting or an
     * earlier call, false is ignored.
     */
    public static void setEnabled(boolean enabled){
        if (!debugEnabled){
            debugEnabled=enabled;
        }
    }

    public static void logError(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void logSecretDebug(String tag, String msg) {
        if (secretDebugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (debugEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }
}
