package com.transsion.gamead;

import android.content.Context;

/** Version of this game ad SDK, as sent with its config requests and analytics events. */
public class GameAdConfig {

    private static final String AD_VERSION = "5.3.0.0";

    public static String getAdVersion(Context context) {
        return AD_VERSION;
    }
}
