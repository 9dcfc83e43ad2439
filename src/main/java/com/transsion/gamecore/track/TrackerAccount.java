package com.transsion.gamecore.track;

/** Tracker of the account steps, handed out by TrackerHelper.getTracker. */
public interface TrackerAccount {
}
