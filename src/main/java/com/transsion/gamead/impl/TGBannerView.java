/*
 * Wraps a standard-size AdMob banner in a frame that the caller loads against an activity. Each ad
 * event is first reported through AdReporter for this unit and then passed to the listener from
 * setListener, if one is set; clicks are only reported. After a successful load with show
 * requested, the frame attaches itself to the activity's content, or only takes the new layout
 * params when already attached, and becomes visible. close only hides the frame, while destroy
 * detaches it, destroys the AdView and drops the listener.
 */
package com.transsion.gamead.impl;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdBannerListener;
import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamead.proguard.AdReporter;

/**
 * Banner of the banner ad unit: hosts AdMob's AdView, laid out at the given place of the activity once its ad is
 * loaded; the AdView's AdListener tells the GameAdBannerListener.
 */
public class TGBannerView extends FrameLayout {

    /**
     * Read once from AdInitializer as the field is built, before the constructor body runs, so
     * AdInitializer must already hold its config when a banner is created; the reporter below uses
     * the same value.
     */
    private final String unitId = AdInitializer.get().bannerUnitId;

    private final AdReporter reporter = new AdReporter(unitId);

    private final AdView adView;

    private GameAdBannerListener listener;

    public TGBannerView(Context context) {
        super(context);
        adView = new AdView(context);
        adView.setAdUnitId(unitId);
        adView.setAdSize(AdSize.BANNER);
        addView(adView);
    }

    public void setListener(GameAdBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Each call installs a new AdListener, so only the latest call's show flag, activity and
     * params apply to the next loaded ad; the request is reported before the load starts.
     */
    public void load(final Activity activity, final boolean show, final FrameLayout.LayoutParams params) {
        AdLog.logDebug("GAD_Banner", "Call load banner ad, the ad unit = " + unitId);
        reporter.request().report();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                reporter.loadResult(true).report();
                if (listener != null) {
                    listener.onAdLoaded();
                }
                // A finishing activity is skipped so the banner is not added to a window that is
                // going away; the ad still counts as loaded for the listener.
                if (show && !activity.isFinishing()) {
                    // No parent means the first show, so the frame is added over the activity
                    // content; once attached, only its position is moved to the new params.
                    if (getParent() == null) {
                        activity.addContentView(TGBannerView.this, params);
                    } else {
                        setLayoutParams(params);
                    }
                    // Needed because close() leaves the frame attached but GONE, and a later
                    // successful load must bring it back.
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                reporter.loadResult(false).report();
                if (listener != null) {
                    listener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                }
            }

            @Override
            public void onAdImpression() {
                reporter.showResult(true).report();
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdClicked() {
                AdLog.logDebug("GAD_Banner", "On banner ad clicked.");
                reporter.click().report();
            }

            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdClosed() {
                reporter.close().report();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Only hides the frame; it stays attached, and the next successful load with show makes it
     * visible again.
     */
    public void close(Activity activity) {
        setVisibility(GONE);
    }

    /**
     * Detaching before destroying the AdView removes the banner from the screen; clearing the
     * listener keeps late ad callbacks from reaching the caller.
     */
    public void destroy(Activity activity) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        adView.destroy();
        listener = null;
    }
}
