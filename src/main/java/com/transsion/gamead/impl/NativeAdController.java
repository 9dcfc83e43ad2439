/*
 * Contract for native ads: load with a listener, show into a native ad view through a view binder,
 * and destroy.
 */
package com.transsion.gamead.impl;

import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;

public interface NativeAdController {

    void loadNative(GameAdLoadListener listener);

    void destroy();

    void showNative(GameNativeAdView nativeAdView, GameNativeAdViewBinder viewBinder, GameAdShowListener showListener);
}
