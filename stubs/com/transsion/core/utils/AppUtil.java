package com.transsion.core.utils;

import android.content.pm.PackageManager;

import com.transsion.core.CoreUtil;

/** Replacement for Transsion's core library (not served here): this app's package facts. */
public class AppUtil {

    public static String getPkgName() {
        return CoreUtil.getContext().getPackageName();
    }

    public static String getVersionName() {
        try {
            return CoreUtil.getContext().getPackageManager().getPackageInfo(getPkgName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
