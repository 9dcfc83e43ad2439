package com.transsion.gamead.constant;

/** Switches set when the SDK is built: whether failed ad loads are retried. */
public class AdSwitchConfig {

    private static final AdSwitchConfig INSTANCE = new AdSwitchConfig();

    private volatile boolean autoRetry = true;

    public static AdSwitchConfig getInstance() {
        return INSTANCE;
    }

    public void setAutoRetry(boolean enable) {
        autoRetry = enable;
    }

    public boolean isRetryEnabled() {
        return autoRetry;
    }
}
