/*
 * Reads the app's own manifest, namely its application meta-data values and its requested
 * permissions, and can end the current process.
 */
package com.dalvilix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * 读取AndroidManifest中application的meta-data，未配置时返回null
     */
    public static String getApplicationMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A value of any type is turned into text, e.g. an integer 5 becomes "5". A missing
            // meta-data bundle or a missing name gives null.
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getApplicationMetaData---Exception:", e);
            return null;
        }
    }

    /**
     * 项目AndroidManifest中请求的全部权限
     */
    public static String[] getPermissionArray(Context context) {
        try {
            String[] permissions = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest asks for none, so an empty array is
            // returned instead.
            return permissions == null ? new String[0] : permissions;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getPermissionArray---Exception:", e);
            return new String[0];
        }
    }

    public static void exitGameProcess(Activity activity) {
        // Kills the calling process by its own pid, so nothing after this call runs in it.
        Process.killProcess(Process.myPid());
    }
}
