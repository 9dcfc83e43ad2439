package com.transsion.gamead.view.activity;

import com.transsion.gamead.view.webview.H5Bridge;

/** Applies the page's title style and finish requests (made on the JS bridge thread) to H5Activity. */
class BridgeUiListener implements H5Bridge.CommonBridge.UIListener {
    final H5Activity activity;

    BridgeUiListener(H5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void titleStyle(final int style) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                H5Activity.applyTitleStyle(activity, style);
            }
        });
    }

    @Override
    public void finish() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
