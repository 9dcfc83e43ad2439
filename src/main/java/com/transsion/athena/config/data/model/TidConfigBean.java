/*
 * Immutable pair of a tid and its event name, matching one row of the tid config table in
 * AthenaDatabase.
 */
package com.transsion.athena.config.data.model;

/** The config of one tid: its event. */
public class TidConfigBean {
    private final long tid;
    private final String event;

    public TidConfigBean(long tid, String event) {
        this.tid = tid;
        this.event = event;
    }

    public long getTid() {
        return tid;
    }

    public String getEvent() {
        return event;
    }
}
