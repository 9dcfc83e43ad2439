package com.transsion.gamecore.track;

/** Tracker of the channel steps, handed out by TrackerHelper.getTracker. */
public interface TrackerChannel {
}
