package com.anythink.core.api;

/** Stand-in for the AnyThink/TopOn SDK (not served here): an error with a numeric code text and a description. */
public class AdError {

    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
