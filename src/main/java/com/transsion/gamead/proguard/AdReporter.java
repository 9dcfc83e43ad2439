/*
 * Sends one analytics event per ad step for a fixed unit id. A step method stores the action and
 * optional result on the instance and returns it, and report then tracks an event with target
 * "ad", the unit id, the action and the result when present. The instance keeps only the last
 * step, so each step must be reported before the next one is set.
 */
package com.transsion.gamead.proguard;

/** Reports the steps of one ad unit (request, load, show, click, close, reward) as analytics events. */
public class AdReporter {

    private final String unitId;
    private String action;
    private String result;

    public AdReporter(String unitId) {
        this.unitId = unitId;
    }

    public AdReporter request() {
        return step("request", null);
    }

    public AdReporter loadResult(boolean success) {
        return step("load", success ? "success" : "fail");
    }

    public AdReporter showResult(boolean success) {
        return step("show", success ? "success" : "fail");
    }

    public AdReporter click() {
        return step("click", null);
    }

    public AdReporter close() {
        return step("close", null);
    }

    public AdReporter reward() {
        return step("reward", null);
    }

    private AdReporter step(String action, String result) {
        this.action = action;
        this.result = result;
        return this;
    }

    public void report() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.params.putString("target", "ad");
        event.params.putString("unit_id", unitId);
        event.params.putString("action", action);
        // Request, click, close and reward have no result, so the key is left out for them.
        if (result != null) {
            event.params.putString("result", result);
        }
        event.track();
    }
}
