/*
 * Reports the display size in pixels.
 */
package com.dalvilix.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * 屏幕尺寸(px)：{宽, 高}
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Index 0 is the width and index 1 the height, read from the current resources, so the
        // values follow the current orientation.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
