/*
 * Maps each float ad list and float ad callback to one analytics event with target "float", an
 * action name, the ad's id when an ad is given, and a result string when one applies. List-level
 * callbacks carry no ad id. Result strings come from the AdResult: for the list result, the
 * enabled flag or the failure message; for request and close results, "success" or the message.
 */
package com.transsion.gamead.proguard;

import com.transsion.gamead.bean.AdInfo;

/** Observer registered with TrackerHelper: turns the float ad list's and float ad's tracker calls into events. */
public class TrackerObserver implements FloatAdListener, NativeAdListener {

    @Override
    public void onFloatAdResult(AdResult<FloatAdStatus> state) {
        // data is read only on success, so a successful list result must carry a status.
        send("list_result", null, state.success ? String.valueOf(state.data.enabled) : state.message);
    }

    @Override
    public void onFloatAdRequest(int index, int size) {
        // Index and size are joined as text, so request 2 of 5 is sent as "2/5".
        send("list_request", null, index + "/" + size);
    }

    @Override
    public void onAdRequestResult(AdInfo info, AdResult<FloatAdStatus> state) {
        send("request_result", info, result(state));
    }

    @Override
    public void onAdRequest(AdInfo info) {
        send("request", info, null);
    }

    @Override
    public void onAdError(AdInfo info, String error) {
        send("error", info, error);
    }

    @Override
    public void onAdLoadResult(AdInfo info, AdResult<String> state) {
        // Success sends the result's data text; failure sends "fail" and drops the message.
        send("load_result", info, state.success ? state.data : "fail");
    }

    @Override
    public void onAdLoadState(AdInfo info, boolean start) {
        send("load_state", info, String.valueOf(start));
    }

    @Override
    public void onAdShow(AdInfo info) {
        send("show", info, null);
    }

    @Override
    public void onAdClose(AdInfo info) {
        send("close", info, null);
    }

    @Override
    public void onAdCloseResult(AdInfo info, AdResult<FloatAdStatus> state) {
        send("close_result", info, result(state));
    }

    @Override
    public void onAdCloseError(AdInfo info, String error) {
        send("close_error", info, error);
    }

    @Override
    public void onAdClick(AdInfo info) {
        send("click", info, null);
    }

    /**
     * String.valueOf turns a null message into "null", so failures always carry a result.
     */
    private static String result(AdResult<?> state) {
        return state.success ? "success" : String.valueOf(state.message);
    }

    private static void send(String action, AdInfo info, String result) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.params.putString("target", "float");
        event.params.putString("action", action);
        // List-level events pass no ad, so float_id is left out for them.
        if (info != null) {
            event.params.putString("float_id", info.id);
        }
        if (result != null) {
            event.params.putString("result", result);
        }
        event.track();
    }
}
