/*
 * Collects target, action and result through chained setters, each defaulting to an empty string.
 * submit sends them with the app key as one game_core event through AthenaHelper.
 */
package com.transsion.gamecore.track;

import com.transsion.gamecore.statistics.AthenaHelper;

/** One tracked step (target, action, result), sent as a game core event. */
public class BaseTracker {
    private String target = "";
    private String action = "";
    private String result = "";

    public BaseTracker target(String target) {
        this.target = target;
        return this;
    }

    public BaseTracker action(String action) {
        this.action = action;
        return this;
    }

    public BaseTracker result(String result) {
        this.result = result;
        return this;
    }

    public void submit() {
        AthenaHelper.sendEvent("game_core").add("target", target).add("action", action)
                .add("result", result).addAppKey().submit();
    }
}
