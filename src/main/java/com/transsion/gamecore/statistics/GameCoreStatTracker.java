/*
 * Implements the mcc tracker by sending one game_core event per call: target mcc, action start or
 * result, and as result the mcc or "fail".
 */
package com.transsion.gamecore.statistics;

import com.transsion.gamecore.track.BaseTracker;
import com.transsion.gamecore.track.TrackerMcc;

/** Observer that turns the game core's tracker calls into events. */
public class GameCoreStatTracker implements TrackerMcc {

    @Override
    public void mccStart() {
        new BaseTracker().target("mcc").action("start").submit();
    }

    @Override
    public void mccResult(boolean success, String mcc) {
        new BaseTracker().target("mcc").action("result").result(success ? mcc : "fail").submit();
    }
}
