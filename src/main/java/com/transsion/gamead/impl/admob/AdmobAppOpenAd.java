/*
 * Adapts AppOpenManager to the BaseAdLoader and ActivityAdLoader loader contract. The constructor
 * creates a reporter and a manager only when an app-open unit id is configured, so appOpenManager
 * stays null otherwise. requestLoad checks for that manager and for the sdkEnabled switch. It then
 * installs a listener that routes the manager's load outcomes into the base class's
 * reportLoadError and onAdLoadSuccess. Finally it stores the delay on the manager, starts a load
 * with the given activity and reports the request.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;
import android.util.Log;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.AdSdk;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.impl.ActivityAdLoader;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamead.proguard.AdReporter;

public class AdmobAppOpenAd extends BaseAdLoader implements ActivityAdLoader {

  private AppOpenManager appOpenManager;

  private AdReporter reporter;

  static {
    if (AdInitializer.get().debuggable) {
      Log.isLoggable("GameAppOpenAd", Log.VERBOSE);
    }
  }

  public AdmobAppOpenAd() {
    super("GameAppOpenAd");
    String unitId = AdSdk.getAppOpenUnitId();
    // An id that is null, empty or only whitespace, such as "  ", returns early and leaves both
    // reporter and appOpenManager null.
    if (unitId == null || unitId.trim().length() == 0) {
      return;
    }
    reporter = new AdReporter(unitId);
    appOpenManager = new AppOpenManager(unitId, reporter);
  }

  @Override
  protected void startLoad() {
    // Passes a null activity, so the manager's currentActivity is cleared by this load.
    appOpenManager.loadAd(null);
  }

  @Override
  public void requestLoad(Activity activity, int delaySeconds,
                          GameAdLoadListener loadListener) {
    if (appOpenManager == null) {
      loadListener.onAdFailedToLoad(-1, "AD AppOpen Unit Id is not " +
        "Set!");
      AdLog.logWarn("GAD_Open",
        "Admob AppOpen AD Unit Id is not Set, please check.");
      return;
    }

    if (!AdInitializer.get().sdkEnabled) {
      AdLog.logInfo("GAD_Open", "Disable open ad.");
      if (loadListener != null) {
        loadListener.onAdFailedToLoad(-1, "Disable open ad.");
      }
      return;
    }
    this.loadListener = loadListener;
    // Replaces any listener from an earlier request. The manager calls it from its load callback,
    // and also right away when a fresh cached ad already exists.
    appOpenManager.adLoadListener = new GameAdLoadListener() {
      @Override
      public void onAdFailedToLoad(int code, String errorMessage) {
        reportLoadError(code, errorMessage, "Admob app open fail " +
          "to load.");
        AdLog.logDebug("GAD_Open", "On admob open ad failed, the code = " +
          code + ",the message = " + errorMessage);
      }

      @Override
      public void onAdLoaded() {
        AdLog.logDebug("GAD_Open", "On admob open ad load.");
        onAdLoadSuccess();
      }
    };
    AdLog.logDebug("GAD_Open", "Check open ad show if loaded.");
    // Must be set before loadAd, so that an ad arriving within this many seconds of the last
    // process start is shown at once.
    appOpenManager.delaySeconds = delaySeconds;
    appOpenManager.loadAd(activity);
    reporter.request().report();
  }
}
