/*
 * Native ad adapter that never contacts an ad network. loadNative reports failure code 3 with "no
 * ad" to a non-null load listener, showNative reports -3 with "not ready" to a non-null show
 * listener, and startLoad and destroy do nothing. The constructor passes the "GameNativeAd" tag to
 * the base loader and reads the native unit id when the instance is built.
 */
package com.transsion.gamead.impl.hs;

import android.util.Log;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.AdSdk;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.impl.NativeAdController;
import com.transsion.gamead.proguard.NativeRequestParams;

/**
 * Native ads are not supported by this network: loading and showing always fail.
 */
public class HsNativeAdAdapter extends BaseAdLoader implements NativeAdController {

    private final String unitId = AdSdk.getNativeUnitId();

    static {
        if (!AdInitializer.get().debuggable) {
            Log.isLoggable("GameNativeAd", Log.VERBOSE);
        }
    }

    /**
     * Fixed failure code, so every load attempt reports the same result whatever the unit id.
     */
    private static final int NO_AD = 3;
    private static final String NO_AD_MSG = "no ad";

    public HsNativeAdAdapter() {
        super("GameNativeAd");
        new NativeRequestParams(unitId);

    }

    @Override
    protected void startLoad(){
    }

    @Override
    public void loadNative(GameAdLoadListener loadListener) {
        // A null listener means the failure reaches no one, and nothing here retries it.
        if (loadListener != null) {
            loadListener.onAdFailedToLoad(NO_AD, NO_AD_MSG);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void showNative(final GameNativeAdView gameNativeAdView, final GameNativeAdViewBinder binder, GameAdShowListener showListener) {
        if (showListener != null) {
            showListener.onShowFailed(-3, "not ready");
        }
    }

}
