/*
 * Marker for banner ad callbacks; it adds nothing to WBaseListener.
 */
package com.dalvilix.wd.listener;

public interface WBannerListener extends WBaseListener {
}
