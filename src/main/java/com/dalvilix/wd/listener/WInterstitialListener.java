/*
 * Marker for interstitial ad callbacks; it adds nothing to WBaseListener.
 */
package com.dalvilix.wd.listener;

public interface WInterstitialListener extends WBaseListener {
}
