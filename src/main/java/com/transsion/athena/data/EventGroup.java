package com.transsion.athena.data;

/** The events of one app, one JSON line each. */
public class EventGroup {
    public final StringBuilder data = new StringBuilder();
    public int count;
}
