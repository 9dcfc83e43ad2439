package com.transsion.gamead;

/** Told the SDK's init state: 100 started, 200 done, 400 failed (with the reason). */
public interface InitListener {

    /**
     * Compare state by value; message gives the reason on 400.
     */
    void onStateChange(int state, String message);
}
