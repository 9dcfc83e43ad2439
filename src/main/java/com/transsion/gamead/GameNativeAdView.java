package com.transsion.gamead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view a native ad is shown in: its binder's layout is put inside it and the ad's assets bound into it. */
public class GameNativeAdView extends FrameLayout {

    public GameNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
