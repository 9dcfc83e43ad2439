package com.transsion.gamead.impl.admob;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.seldetor.tileconnectpuzzle.MainActivity;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

/**
 * Job 11: the app-open ad, preloaded after init, shows when the game comes back to the foreground (the process's
 * ON_START). The AppOpenManager keeps the Application it was first made with, and Robolectric keeps the SDK's
 * statics for all test classes of one sandbox: this class asks for a sandbox of its own (its instrumentedPackages
 * differ; the game's package has nothing the test depends on), i.e. a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.seldetor.tileconnectpuzzle")
public class AppOpenAdTest {

    private static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void appOpenAdShowsWhenTheGameComesToTheForeground() throws Exception {
        // Android creates the manifest's providers at process start; Robolectric doesn't: androidx.startup's
        // provider attaches ProcessLifecycleOwner to the activities' lifecycle
        Robolectric.setupContentProvider(InitializationProvider.class);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // Up to 100 × 50 ms = 5 s for init, then 5 s of main-looper time for the preload.
        for (int i = 0; i < 100 && !AdInitializer.isInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(AdInitializer.isInitialized());
        // count() only counts successful events of the app-open unit.
        assertEquals("preloaded, not shown", 1, count("load"));
        assertEquals(0, count("show"));
        // asked again while the preloaded ad is unused: the listener hears it is loaded, and nothing is loaded again
        final List<String> told = new ArrayList<>();
        // The listener is told during this call, as the assertion right after shows.
        AdHelper.showAppOpen(0, new GameAdLoadListener() {
            public void onAdLoaded() { told.add("loaded"); }
            public void onAdFailedToLoad(int code, String message) { told.add("failed"); }
        });
        assertEquals(asList("loaded"), told);
        assertEquals(1, count("load"));

        // Stopping and then idling 1 s passes the 700 ms delay, so the process is in the
        // background; the start that follows counts as a return to the foreground.
        game.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // ProcessLifecycleOwner's ON_STOP comes 700 ms later
        game.start().resume();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, count("show"));
        // The ad is loaded again once the shown one is dismissed.
        assertEquals("reloaded after dismissal", 2, count("load"));
    }

    /**
     * Counts successful events of the app-open unit with the given action.
     */
    private static int count(String action) {
        int count = 0;
        for (Bundle event : GameAnalytics.getTrackedEvents()) {
            if (AdInitializer.get().appOpenUnitId.equals(event.getString("unit_id"))
                    && action.equals(event.getString("action")) && "success".equals(event.getString("result"))) {
                count++;
            }
        }
        return count;
    }
}
