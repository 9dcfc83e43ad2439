/*
 * Turns an AthenaException into a tracked event. Each extra becomes a string parameter, and the
 * cause's stack trace goes under "error". The event is named by the error message and sent through
 * the analytics instance for the host app's id.
 */
package com.transsion.ga;

import android.os.Bundle;
import android.util.Log;

import com.transsion.athena.data.AppIdHolder;
import com.transsion.athena.data.TrackData;

/** Tracks Athena's own events (errors, cleanups) under the host app's id. */
public class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void track(AthenaException exception) {
        TrackData data = new TrackData();
        Bundle extras = exception.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // String.valueOf turns a null extra into the text "null".
                data.getParams().put(key, String.valueOf(extras.get(key)));
            }
        }
        if (exception.getCause() != null) {
            data.getParams().put("error", Log.getStackTraceString(exception.getCause()));
        }
        long tid = AppIdHolder.getHostAppId();
        AthenaAnalytics.getInstance(tid).track(exception.getErrorMessage(), data, tid);
    }
}
