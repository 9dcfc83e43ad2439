package com.transsion.athena.data;

/** One stored event: its tid, app, name, time and JSON line. */
public class Track {
    final long tid;
    final int appId;
    final String event;
    final long time;
    final String data;
    private final int trackFlag;

    public Track(long tid, int appId, String event, long time, String data, int trackFlag) {
        this.tid = tid;
        this.appId = appId;
        this.event = event;
        this.time = time;
        this.data = data;
        this.trackFlag = trackFlag;
    }

    public int getTrackFlag() {
        return trackFlag;
    }
}
