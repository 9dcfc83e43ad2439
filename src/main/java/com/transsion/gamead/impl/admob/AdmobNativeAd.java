package com.transsion.gamead.impl.admob;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
 * Native ad of the native ad unit: a load fails for an empty unit id, else it gives an ad (title, body, call to
 * action and icon from the app's info, no network), which is bound into the binder's views.
 */
public class AdmobNativeAd extends BaseAdLoader implements NativeAdController {

  private final String unitId = AdSdk.getNativeUnitId();

  private final AdReporter reporter = new AdReporter(unitId);

  private String title;

  private Drawable icon;

  private GameNativeAdView shownView;

  public AdmobNativeAd() {
    super("GameNativeAd");
  }

  @Override
  public void loadNative(GameAdLoadListener listener) {
    this.loadListener = listener;
    if (title != null) {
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
    AdInitializer.get().mainHandler.post(new Runnable() {
      @Override
      public void run() {
        loadListener = listener;
        if (TextUtils.isEmpty(unitId)) {
          reporter.loadResult(false).report();
          reportLoadError(1, "Invalid request: the ad unit id is empty.", "Admob native fail to load.");
          return;
        }
        Context context = AdInitializer.get().application;
        PackageManager pm = context.getPackageManager();
        title = pm.getApplicationLabel(context.getApplicationInfo()).toString();
        icon = pm.getApplicationIcon(context.getApplicationInfo());
        AdLog.logDebug("GAD_Native", "On native ad loaded by admob, the ad unit = " + unitId);
        reporter.loadResult(true).report();
        onAdLoadSuccess();
      }
    });
  }

  @Override
  public void showNative(GameNativeAdView nativeAdView, GameNativeAdViewBinder binder,
                         final GameAdShowListener showListener) {
    if (nativeAdView == null || binder == null || title == null) {
      reporter.showResult(false).report();
      if (showListener != null) {
        showListener.onShowFailed(-3, "not ready");
      }
      return;
    }
    View layout = binder.layout;
    if (layout.getParent() instanceof ViewGroup) {
      ((ViewGroup) layout.getParent()).removeView(layout);
    }
    nativeAdView.removeAllViews();
    nativeAdView.addView(layout);
    setText(layout, binder.titleId, title);
    setText(layout, binder.descriptionId, "Ad " + unitId);
    setText(layout, binder.callToActionId, "Open");
    View iconView = binder.iconId == 0 ? null : layout.findViewById(binder.iconId);
    if (iconView instanceof ImageView) {
      ((ImageView) iconView).setImageDrawable(icon);
    }
    for (int id : binder.optionalIds) {
      View view = id == 0 ? null : layout.findViewById(id);
      if (view != null) {
        view.setVisibility(View.GONE);
      }
    }
    View.OnClickListener click = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reporter.click().report();
        if (showListener != null) {
          showListener.onClick();
        }
      }
    };
    nativeAdView.setOnClickListener(click);
    View callToAction = binder.callToActionId == 0 ? null : layout.findViewById(binder.callToActionId);
    if (callToAction != null) {
      callToAction.setOnClickListener(click);
    }
    shownView = nativeAdView;
    reporter.showResult(true).report();
    if (showListener != null) {
      showListener.onShow();
      showListener.onAdImpression();
    }
  }

  private static void setText(View layout, int id, String text) {
    View view = id == 0 ? null : layout.findViewById(id);
    if (view instanceof TextView) {
      ((TextView) view).setText(text);
    }
  }

  /** Takes the shown ad off its view and loads the next one for the next show. */
  @Override
  public void destroy() {
    cancelRetry();
    if (shownView != null) {
      shownView.removeAllViews();
      shownView.setOnClickListener(null);
      shownView = null;
    }
    title = null;
    icon = null;
    loadListener = null;
    startLoad();
  }
}
