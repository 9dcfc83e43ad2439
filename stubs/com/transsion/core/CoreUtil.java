package com.transsion.core;

import android.content.Context;

/** Replacement for Transsion's core library (not served here): holds the application context. */
public class CoreUtil {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
