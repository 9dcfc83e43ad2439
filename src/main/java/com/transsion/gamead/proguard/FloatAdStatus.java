package com.transsion.gamead.proguard;

/** Float ad list state: whether the server enables the ads and how many it sent. */
public class FloatAdStatus {
    public final boolean enabled;
    public final int size;

    public FloatAdStatus(boolean enabled, int size) {
        this.enabled = enabled;
        this.size = size;
    }
}
