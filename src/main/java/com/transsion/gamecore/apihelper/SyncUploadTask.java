/*
 * Runnable that the net-state observer hands to the executor to call syncUploadSign; its
 * constructor argument is not stored.
 */
package com.transsion.gamecore.apihelper;

class SyncUploadTask implements Runnable {
    SyncUploadTask(SignUploadHelper.NetStateObserver observer) {}


    @Override
    public void run() {
        SignUploadHelper.syncUploadSign();
    }
}
