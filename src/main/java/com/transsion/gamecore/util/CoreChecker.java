package com.transsion.gamecore.util;

import com.transsion.game.analytics.AnalyticsConfig;

public class CoreChecker {

    /** Whether the Athena analytics core is bundled with the app. */
    public static boolean isInCore() {
        try {
            Class.forName("com.transsion.ga.AthenaAnalytics");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Whether events go to Athena: the core is there and the analytics config lets them. */
    public static boolean isAthenaEnabled() {
        return isInCore() && AnalyticsConfig.enableAthena;
    }
}
