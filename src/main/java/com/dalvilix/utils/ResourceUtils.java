/*
 * Each public method resolves a resource by name through Resources.getIdentifier in the app's own
 * package. The methods differ only in the type string they pass.
 */
package com.dalvilix.utils;

import android.content.Context;

/**
 * 按名称在应用包名下查找资源id，找不到时为0
 */
public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        // For example, getLayoutId(context, "main") looks up layout "main" in this package and
        // gives 0 when none exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }
}
