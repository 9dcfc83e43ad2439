package com.transsion.game.analytics;

/** Replacement for Transsion's game analytics library (not served here): whether events also go to Athena. */
public class AnalyticsConfig {

    public static boolean enableAthena = true;
}
