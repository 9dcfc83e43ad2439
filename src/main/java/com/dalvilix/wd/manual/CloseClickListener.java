/*
 * Click handler for the banner's close image: it closes the given NativeBannerManager, which stops
 * its refresh cycle and empties its container.
 */
package com.dalvilix.wd.manual;

import android.view.View;

import com.dalvilix.utils.LogUtils;

public class CloseClickListener implements View.OnClickListener {
    private static final String TAG = "NativeBannerManager";

    public final NativeBannerManager manager;

    public CloseClickListener(NativeBannerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        LogUtils.e(TAG, "closeImage");
        manager.closeBanner();
    }
}
