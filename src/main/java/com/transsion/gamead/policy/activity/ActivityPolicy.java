/*
 * Starts an activity of another package through one shared instance and records the outcome per
 * package and flag pair. start builds a view intent for the URL limited to the package, or the
 * package's launch intent when the URL is empty, and records RESULT_STARTED or RESULT_FAILED.
 * getResult gives RESULT_NONE for a pair never started. Both methods synchronize on the instance,
 * which guards the result map.
 */
package com.transsion.gamead.policy.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.gamead.proguard.AdLog;

import java.util.HashMap;

/** Starts another app's activity for the H5 page and keeps how each start went. */
public class ActivityPolicy {
    public static final int STATE_UNAVAILABLE = 0;
    public static final int STATE_READY = 1;
    public static final int RESULT_NONE = -1;
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_STARTED = 1;

    private static final ActivityPolicy INSTANCE = new ActivityPolicy();
    private final HashMap<String, Integer> results = new HashMap<>();

    public static ActivityPolicy getInstance() {
        return INSTANCE;
    }

    /** Ready once the SDK holds an application context. */
    public int getState() {
        return CoreUtil.getContext() != null ? STATE_READY : STATE_UNAVAILABLE;
    }

    /** Opens url in app pkg (or pkg's launcher when url is empty), with the intent flags given. */
    public synchronized void start(String pkg, int flag, String url) {
        Context context = CoreUtil.getContext();
        // Stays failed when the package has no launch intent or when building or starting the
        // intent throws.
        int result = RESULT_FAILED;
        try {
            Intent intent;
            if (TextUtils.isEmpty(url)) {
                intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage(pkg);
            }
            if (intent != null) {
                // The context is not required to be an activity, and starting an activity from a
                // non-activity context needs FLAG_ACTIVITY_NEW_TASK, so it is always added to the
                // caller's flags.
                intent.addFlags(flag | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                result = RESULT_STARTED;
            }
        } catch (Exception e) {
            AdLog.logError("GAD_Info", "Can not start activity of " + pkg + ", error message = " + e.getMessage());
        }
        // The key joins package and flag, so package "a.b" with flag 0 is stored as "a.b|0"; a
        // later start with the same pair overwrites the earlier result.
        results.put(pkg + "|" + flag, result);
    }

    public synchronized int getResult(String pkg, int flag) {
        Integer result = results.get(pkg + "|" + flag);
        return result != null ? result : RESULT_NONE;
    }
}
