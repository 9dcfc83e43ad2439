/*
 * Loads one AdMob native ad for the native unit and shows it by binding its headline, body, call
 * to action and icon into a caller-supplied layout wrapped in a NativeAdView. loadNative answers
 * at once when an ad is already held; otherwise it reports a request and starts an AdLoader. The
 * loaded ad stays in nativeAd until destroy, which destroys it and immediately starts loading the
 * next. The load and show listeners are inherited fields: load callbacks restore the listener
 * captured when their load began, and impression and click callbacks go to the listener of the
 * latest show.
 */
package com.transsion.gamead.impl.admob;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.AdSdk;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.impl.NativeAdController;
import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamead.proguard.AdReporter;

/**
 * Native ad of the native ad unit, loaded by AdMob's AdLoader; its headline, body, call to action and icon are
 * bound into the binder's views, in a NativeAdView whose impression and clicks tell the last show's listener.
 */
public class AdmobNativeAd extends BaseAdLoader implements NativeAdController {

  private final String unitId = AdSdk.getNativeUnitId();

  private final AdReporter reporter = new AdReporter(unitId);

  private NativeAd nativeAd;

  public AdmobNativeAd() {
    super("GameNativeAd");
  }

  @Override
  public void loadNative(GameAdLoadListener listener) {
    this.loadListener = listener;
    // A held ad is answered as loaded without a new request, so repeated loadNative calls reuse
    // the same ad until destroy clears it.
    if (nativeAd != null) {
      onAdLoadSuccess();
      return;
    }
    reporter.request().report();
    startLoad();
  }

  @Override
  protected void startLoad() {
    markLoading();
    // each load answers the listener it was asked with, also while others are pending
    final GameAdLoadListener listener = loadListener;
    new AdLoader.Builder(AdInitializer.get().application, unitId)
      .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(NativeAd ad) {
          AdLog.logDebug("GAD_Native", "On native ad loaded by admob, the ad unit = " + unitId);
          // Restored here because a later loadNative call may have replaced the field while this
          // request was pending.
          loadListener = listener;
          nativeAd = ad;
          reporter.loadResult(true).report();
          onAdLoadSuccess();
        }
      })
      .withAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          loadListener = listener;
          reporter.loadResult(false).report();
          reportLoadError(loadAdError.getCode(), loadAdError.getMessage(), "Admob native fail to load.");
        }

        // Impressions go to whichever show listener the latest showNative set, not one kept per
        // ad.
        @Override
        public void onAdImpression() {
          if (showListener != null) {
            showListener.onAdImpression();
          }
        }

        @Override
        public void onAdClicked() {
          reporter.click().report();
          if (showListener != null) {
            showListener.onClick();
          }
        }
      })
      .build()
      .loadAd(new AdRequest.Builder().build());
  }

  /**
   * Needs a target view, a binder and a loaded ad, otherwise reports a failed show and answers -3.
   * The ad is not consumed: nativeAd stays held, so every show reuses it until destroy.
   */
  @Override
  public void showNative(GameNativeAdView nativeAdView, GameNativeAdViewBinder binder,
                         GameAdShowListener showListener) {
    if (nativeAdView == null || binder == null || nativeAd == null) {
      reporter.showResult(false).report();
      if (showListener != null) {
        showListener.onShowFailed(-3, "not ready");
      }
      return;
    }
    View layout = binder.layout;
    // A view can have only one parent, so the layout is taken out of an earlier wrapper before
    // being added to the new NativeAdView.
    if (layout.getParent() instanceof ViewGroup) {
      ((ViewGroup) layout.getParent()).removeView(layout);
    }
    NativeAdView adView = new NativeAdView(nativeAdView.getContext());
    adView.addView(layout);
    // Clearing first leaves exactly one NativeAdView in the target, even when the same target is
    // shown again.
    nativeAdView.removeAllViews();
    nativeAdView.addView(adView);
    adView.setHeadlineView(setText(layout, binder.titleId, nativeAd.getHeadline()));
    adView.setBodyView(setText(layout, binder.descriptionId, nativeAd.getBody()));
    adView.setCallToActionView(setText(layout, binder.callToActionId, nativeAd.getCallToAction()));
    // An id of 0 means the binder has no icon view; a null icon view is then registered, and an ad
    // without an icon leaves the image untouched.
    View iconView = binder.iconId == 0 ? null : layout.findViewById(binder.iconId);
    NativeAd.Image icon = nativeAd.getIcon();
    if (iconView instanceof ImageView && icon != null) {
      ((ImageView) iconView).setImageDrawable(icon.getDrawable());
    }
    adView.setIconView(iconView);
    // Each optional view found is hidden; ids of 0 or not found in the layout are skipped.
    for (int id : binder.optionalIds) {
      View view = id == 0 ? null : layout.findViewById(id);
      if (view != null) {
        view.setVisibility(View.GONE);
      }
    }
    // Stored before onShow so impression and click callbacks from this show reach this listener.
    this.showListener = showListener;
    reporter.showResult(true).report();
    if (showListener != null) {
      showListener.onShow();
    }
    // Called last, after every asset view has been registered on the NativeAdView.
    adView.setNativeAd(nativeAd);
  }

  /**
   * Returns the found view even when it is not a TextView, so it is still registered as the asset
   * view; an id of 0 gives null.
   */
  private static View setText(View layout, int id, String text) {
    View view = id == 0 ? null : layout.findViewById(id);
    if (view instanceof TextView) {
      ((TextView) view).setText(text);
    }
    return view;
  }

  /** Destroys the loaded ad and loads the next one for the next show; each manager clears its own view. */
  @Override
  public void destroy() {
    // The pending retry is cancelled so it does not overlap the fresh load started below.
    cancelRetry();
    if (nativeAd != null) {
      nativeAd.destroy();
      nativeAd = null;
    }
    loadListener = null;
    startLoad();
  }
}
