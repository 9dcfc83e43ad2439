/*
 * Static entry point for the game that forwards activity initialisation to the WdSDKWrapper
 * singleton.
 */
package com.dalvilix.wd.platform;

import android.app.Activity;

import com.dalvilix.wd.listener.WInitListener;
import com.dalvilix.wd.manual.WdSDKWrapper;

public class WD {

    /**
     * 闪屏页初始化SDK的Activity部分，结果通过listener.onInit返回
     */
    public static void initActivity(Activity activity, boolean showSplash, WInitListener listener) {
        // The listener is passed through unchanged, so the wrapper drives its onInit.
        WdSDKWrapper.getInstance().initActivity(activity, listener);
    }
}
