package com.transsion.gamecore.track;

/** Tracker of the mcc lookup, handed out by TrackerHelper.getTracker. */
public interface TrackerMcc {
    void mccStart();

    void mccResult(boolean success, String mcc);
}
