/*
 * Connects the ad loader base class to AppOpenManager for app-open ads. The constructor creates
 * the reporter and manager only when an app-open unit id is configured; otherwise every request
 * fails at once with -1. requestLoad installs a listener on the manager that routes success to
 * onAdLoadSuccess and failure to retryOrFail, sets the auto-show window, starts the load and
 * reports the request. startLoad loads again through the same manager.
 */
package com.transsion.gamead.impl.topon;

import android.app.Activity;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.AdSdk;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.impl.ActivityAdLoader;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.proguard.AdReporter;
import com.transsion.gamead.proguard.AdLog;

public class TopOnAppOpenAdAdapter extends BaseAdLoader implements ActivityAdLoader {
    private AdReporter reporter;
    private AppOpenManager appOpenManager;

    public TopOnAppOpenAdAdapter() {
        super("GameAppOpenAd");
        String unitId = AdSdk.getAppOpenUnitId();
        // A null, empty or whitespace-only id leaves reporter and appOpenManager null, and
        // requestLoad checks for that first.
        if (unitId == null || unitId.trim().length() == 0){
            AdLog.logDebug("GAD_Open", "Can not get open ad unit by TopOn while create.");
            return;
        }
        reporter = new AdReporter(unitId);
        appOpenManager = new AppOpenManager(unitId,reporter);
    }


    @Override
    public void requestLoad(Activity activity, int autoShowSeconds,GameAdLoadListener loadListener) {
        if (appOpenManager == null) {
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-1, "TopOn AppOpen AD Unit Id is not Set!");
            }
            AdLog.logWarn("GAD_Open", "TopOn open ad unit is not set, please check.");
            return;
        }
        // This check comes before the listener is replaced, so a disabled SDK leaves the manager's
        // previous listener in place.
        if (!AdInitializer.get().sdkEnabled) {
            AdLog.logDebug("GAD_Open", "Disable to show open ad.");
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-1, "Disable to show open ad.");
            }
            return;
        }
        this.loadListener = loadListener;
        // The manager holds a single listener, so each call replaces the one from the previous
        // request.
        appOpenManager.loadListener = new GameAdLoadListener(){
            @Override
            public void onAdLoaded() {
                AdLog.logDebug("GAD_Open", "On open ad load successful by TopOn.");
                onAdLoadSuccess();
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String errorMessage) {
                AdLog.logError("GAD_Open", "On open ad load fail by TopOn. The error code = " + errorCode + ", " +
                        "the error message = " + errorMessage);
                retryOrFail(errorCode,errorMessage);
            }

        };
        appOpenManager.autoShowSeconds=autoShowSeconds;

        // loadAd can call onAdLoaded immediately when an unexpired ad is already held, so the
        // listener and window are set before this call; the request is reported afterwards.
        appOpenManager.loadAd(activity);
        reporter.request().report();
    }

    @Override
    protected void startLoad() {
        // Passing null keeps the activity the manager already stores.
        appOpenManager.loadAd(null);
    }

}
