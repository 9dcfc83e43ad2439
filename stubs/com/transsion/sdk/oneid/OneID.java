package com.transsion.sdk.oneid;

import android.content.Context;

import com.transsion.core.CoreUtil;

/**
 * Replacement for Transsion's OneID SDK (not served here). The code only asks whether OneID can be used:
 * it can where the device has the OneID service, whose content provider athena's OneIdProvider asks.
 */
public class OneID {

    public static boolean isEnable() {
        Context context = CoreUtil.getContext();
        return context != null
                && context.getPackageManager().resolveContentProvider("com.transsion.oneid.provider", 0) != null;
    }
}
