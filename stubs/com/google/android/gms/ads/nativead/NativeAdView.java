package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK (not served here): the view a native ad is shown in. Once its ad is set
 * and it is on screen, the ad records its impression; a click on one of its asset views records a click.
 */
public class NativeAdView extends FrameLayout {

    private final List<View> assetViews = new ArrayList<>();

    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        assetViews.add(view);
    }

    public void setBodyView(View view) {
        assetViews.add(view);
    }

    public void setCallToActionView(View view) {
        assetViews.add(view);
    }

    public void setIconView(View view) {
        assetViews.add(view);
    }

    public void setNativeAd(final NativeAd ad) {
        nativeAd = ad;
        for (View view : assetViews) {
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.recordClick();
                    }
                });
            }
        }
        recordImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        if (nativeAd != null && isAttachedToWindow() && isShown()) {
            nativeAd.recordImpression();
        }
    }
}
