/*
 * Click handler for the close image that ends the interstitial by calling
 * closeNativeInterstitialAd on the instance it was created for.
 */
package com.dalvilix.wd.manual;

import android.view.View;

import com.dalvilix.utils.LogUtils;

public class NativeInterstitialCloseClickListener implements View.OnClickListener{

    public final NativeInterstitial ni ;

    public NativeInterstitialCloseClickListener(NativeInterstitial ni){
        this.ni = ni ;
    }

    @Override
    public void onClick(View v) {
        LogUtils.e("NativeInterstitialManager","null!=closeImage");
        ni.closeNativeInterstitialAd();
    }
}
