package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK (not served here): a banner ad view. A load succeeds for a non-empty
 * unit id; the loaded ad reports its impression once it is on screen, and a click as clicked, opened and closed
 * (it opens nothing), through the AdListener on the main thread. It takes its AdSize's height and shows a plain
 * "Test Ad" on a solid colour.
 */
public class AdView extends FrameLayout {

    private String adUnitId;

    private AdListener adListener;

    private boolean loaded;

    private boolean impressed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF00796B);
        TextView label = new TextView(context);
        label.setText("Test Ad");
        label.setTextColor(0xFFFFFFFF);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdListener listener = adListener;
                if (loaded && listener != null) {
                    listener.onAdClicked();
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinimumWidth(Math.round(adSize.width * getResources().getDisplayMetrics().density));
        setMinimumHeight(Math.round(adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Without a listener the load is dropped; the real AdView loads anyway.
                if (adListener == null) {
                    return;
                }
                // An unset id fails via the listener; the real AdView throws from loadAd.
                loaded = adUnitId != null && adUnitId.trim().length() > 0;
                impressed = false;
                if (loaded) {
                    adListener.onAdLoaded();
                    recordImpression();
                } else {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty."));
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        if (loaded && !impressed && adListener != null && isAttachedToWindow() && isShown()) {
            impressed = true;
            adListener.onAdImpression();
        }
    }

    public void destroy() {
        loaded = false;
        adListener = null;
    }
}
