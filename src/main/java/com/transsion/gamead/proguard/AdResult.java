package com.transsion.gamead.proguard;

/** Outcome of a float ad step: success, the failure reason and its data. */
public class AdResult<T> {
    public final boolean success;
    public final String message;
    public final T data;

    public AdResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }
}
