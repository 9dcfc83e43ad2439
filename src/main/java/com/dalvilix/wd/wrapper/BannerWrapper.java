/*
 * Banner ads: the shared ad wrapper plus a hook to close the banner.
 */
package com.dalvilix.wd.wrapper;

import com.dalvilix.wd.listener.WBannerListener;

public abstract class BannerWrapper extends BaseAdWrapper<WBannerListener> {

    public abstract void closeBanner();
}
