/*
 * Two constructors fill an analytics event with target "gamead": action "source_init" with an ad
 * source's init cost, source type, attempt count and result, or action "launch" with the SDK
 * launch cost, first-launch flag and cloud config state and cost.
 */
package com.transsion.gamead.proguard;

/** Init timing events: of the ad source's init, and of the whole SDK launch. */
public class InitTimeReporter extends AnalyticsEvent {

    public InitTimeReporter(long loadTime, int sourceType, int loadTimes, int loadResult) {
        params.putString("target", "gamead");
        params.putString("action", "source_init");
        params.putLong("cost", loadTime);
        params.putInt("source", sourceType);
        params.putInt("times", loadTimes);
        params.putInt("result", loadResult);
    }

    /**
     * Picked over the other constructor only by the types of the last two arguments, boolean and
     * long here against int and int.
     */
    public InitTimeReporter(long costTime, int firstLaunch, boolean cloudLoaded, long cloudLoadTime) {
        params.putString("target", "gamead");
        params.putString("action", "launch");
        params.putLong("cost", costTime);
        params.putInt("first_launch", firstLaunch);
        params.putBoolean("cloud_loaded", cloudLoaded);
        params.putLong("cloud_cost", cloudLoadTime);
    }
}
