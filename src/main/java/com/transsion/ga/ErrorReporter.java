package com.transsion.ga;

import android.util.Log;

import athena.AthenaInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Logs Athena's own errors and tracks each kind once per process (so a failing store can't loop). */
public class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();
    private final Set<String> reported = Collections.synchronizedSet(new HashSet<String>());

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(AthenaException e) {
        AthenaInfo.logger.e(Log.getStackTraceString(e));
        if (reported.add(e.getErrorMessage())) {
            AnalyticsTracker.getInstance().track(e);
        }
    }
}
