package com.transsion.game.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.transsion.athena.data.TrackData;
import com.transsion.ga.AthenaAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for Transsion's game analytics library (not served here): logs each tracked event, keeps it
 * for tests ({@link #getTrackedEvents()}) and, while {@link AnalyticsConfig#enableAthena} is set, hands it
 * to Athena under the game core's tid (3622, the one AthenaHelper inits Athena with).
 */
public class GameAnalytics {

    private static final String TAG = "GameAnalytics";
    static final String ATHENA_EVENT = "game_analytics";
    static final long ATHENA_TID = 3622;

    private static final List<Bundle> trackedEvents = new ArrayList<>();
    private static boolean test;

    public static class Builder {
        private boolean test;

        public Builder(Context context) {
        }

        public Builder setTest(boolean test) {
            this.test = test;
            return this;
        }
    }

    public static void initTrack(Builder builder) {
        test = builder.test;
    }

    public static void tracker(String target, String action, String value) {
        Bundle params = new Bundle();
        params.putString("target", target);
        params.putString("action", action);
        params.putString("value", value);
        tracker(params);
    }

    public static void tracker(Bundle params) {
        Bundle event = new Bundle(params);
        Log.d(TAG, (test ? "[test] " : "") + "tracker " + event);
        synchronized (trackedEvents) {
            trackedEvents.add(event);
        }
        if (AnalyticsConfig.enableAthena) {
            deliverToAthena(event);
        }
    }

    /** The events tracked so far, oldest first. */
    public static List<Bundle> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new ArrayList<>(trackedEvents);
        }
    }

    static void deliverToAthena(Bundle event) {
        try {
            TrackData data = new TrackData();
            for (String key : event.keySet()) {
                data.getParams().put(key, event.get(key));
            }
            AthenaAnalytics.getInstance(ATHENA_TID).track(ATHENA_EVENT, data, ATHENA_TID);
        } catch (Exception e) {
            Log.e(TAG, "Athena delivery failed", e);
        }
    }
}
