package com.hisavana.common.bean;

/** Stand-in for the Hisavana SDK (not served here): an error with a code and a message. */
public class TAdErrorCode {

    private final int errorCode;
    private final String errorMessage;

    public TAdErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
