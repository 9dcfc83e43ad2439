/*
 * Analytics event with action "paid" whose target is the ad type passed in; setValue adds
 * currency, value in micros and precision, and calling it again overwrites them before the next
 * track.
 */
package com.transsion.gamead.proguard;

/** Revenue event of a paid ad impression. */
public class PaidEventTracker extends AnalyticsEvent {

    public PaidEventTracker(String adType) {
        params.putString("target", adType);
        params.putString("action", "paid");
    }

    public void setValue(String currencyCode, long valueMicros, int precision) {
        params.putString("currency", currencyCode);
        params.putLong("value_micros", valueMicros);
        params.putInt("precision", precision);
    }
}
