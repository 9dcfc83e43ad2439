package com.transsion.gamead.proguard;

/** Base of the ad request params: the ad's "target" and "value", tracked at its show step.
 *
 */
public class AdRequestParams extends AnalyticsEvent {

    public AdRequestParams getShowTracker() {
        return this;
    }

    /** Track the ad's show. */
    public void onShow() {
        params.putString("action", "show");
        track();
    }
}
