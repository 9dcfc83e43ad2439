package com.transsion.gamead.proguard;

import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.GameAdConfig;
import com.transsion.gamecore.GameCoreInitializer;

/** Base event with logic common to all functional event sub-classes.
 *
 */
public class AnalyticsEvent {
    /**
     * Set once when the class loads, so every event in the process carries the same session value.
     */
    static long sessionStartTime = System.currentTimeMillis();
    static String adVersion = "";
    static String appKey = "";
    protected Bundle params;

    /** Construct basic event object. Params also contain common tracking:
     * 1. Session ID
     * 2. Ad version
     * 3. AppKey
     */
    public AnalyticsEvent() {
        params = new Bundle();
        params.putLong("session", sessionStartTime);
        // The ad version and app key are cached in static fields after the first non-empty value.
        // They are looked up again while empty.
        if (TextUtils.isEmpty(adVersion)) {
            adVersion = GameAdConfig.getAdVersion(CoreUtil.getContext());
        }
        params.putString("ad_ver", adVersion);
        if (TextUtils.isEmpty(appKey)) {
            appKey = GameCoreInitializer.get().appKey;
        }
        params.putString("app_key", appKey);
    }

    /** Track event.
     *
     */
    public void track() {
        GameAnalytics.tracker(params);
    }
}
