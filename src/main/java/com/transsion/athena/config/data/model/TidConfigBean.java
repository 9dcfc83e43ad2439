package com.transsion.athena.config.data.model;

/** The config of one tid: its event and whether it may be sent (state 0: off). */
public class TidConfigBean {
    private final long tid;
    private final String event;
    private final int state;

    public TidConfigBean(long tid, String event, int state) {
        this.tid = tid;
        this.event = event;
        this.state = state;
    }

    public long getTid() {
        return tid;
    }

    public String getEvent() {
        return event;
    }

    public int getState() {
        return state;
    }
}
