/*
 * Immutable pairing of queried event data text with its event count.
 */
package com.transsion.athena.data;

public class EventQueryResult {
    public final String data;
    public final int count;

    public EventQueryResult(String data, int count) {
        this.data = data;
        this.count = count;
    }
}
