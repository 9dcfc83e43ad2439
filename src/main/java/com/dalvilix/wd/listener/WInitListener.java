/*
 * Callback that receives the SDK's initialization result as a code and message.
 */
package com.dalvilix.wd.listener;

public interface WInitListener {

    void onInit(int code, String msg);
}
