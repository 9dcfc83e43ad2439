package com.transsion.athena.config.data.model;

/** Where an app's events are uploaded to. */
public class EventConfig {
    private final String url;

    public EventConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
