/*
 * Tracks the resumed activity through application lifecycle callbacks, held weakly so it can still
 * be collected after it finishes. init must run after AdInitializer holds the application; before
 * that, and between a pause and the next resume, getTopActivity returns null.
 */
package com.transsion.gamead.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.transsion.gamead.AdInitializer;

import java.lang.ref.WeakReference;

/** Keeps the activity in front, for the views the SDK shows by itself (the update prompt). */
public class AdViewManager {
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static void init() {
        AdInitializer.get().application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the paused activity is the tracked one, so a pause of any
                // other activity does not drop the activity in front.
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Package-private; AdUpdatePrompter uses it to find where to show its dialog.
     */
    static Activity getTopActivity() {
        return topActivity.get();
    }
}
