package com.transsion.gamead;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dalvilix.wd.listener.WBannerListener;
import com.transsion.game.analytics.GameAnalytics;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

/**
 * What the tests against the server replacement share. The SDK inits once per process, so each such test
 * class asks for a sandbox of its own (@Config(instrumentedPackages) naming a package of no class): its
 * first test's Application is the one the SDK inits with, against the server as that class sets it.
 */
public final class ServerSupport {

    public static SdkServer server() throws IOException {
        // Reset clears set failures and recorded requests, so each class starts with a server that
        // answers normally.
        SdkServer server = SdkServer.start();
        server.reset();
        return server;
    }

    /** Runs the main looper until the SDK's own threads have made the condition true; 5 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any idling, so one already true returns at once.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            // A timeout fails the test through the assertion rather than returning.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper a moment, long enough for a request that should not come. */
    public static void settle() throws Exception {
        // About 30 × 10 ms, plus the idling, for a request to show up if it wrongly does.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * True if any tracked event matches all three fields; an event missing one of them never
     * matches.
     */
    public static boolean tracked(String target, String action, String result) {
        for (Bundle event : GameAnalytics.getTrackedEvents()) {
            if (target.equals(event.getString("target")) && action.equals(event.getString("action"))
                    && result.equals(event.getString("result"))) {
                return true;
            }
        }
        return false;
    }

    /** The game's listener, writing each call as "name param [message]". */
    public static WBannerListener recorder(final List<String> events) {
        // Calls may come from the SDK's threads; ServerDownTest passes a CopyOnWriteArrayList for
        // that.
        return new WBannerListener() {
            public void onAdReady(int param) {
                events.add("ready " + param);
            }

            public void onAdShow(int param) {
                events.add("show " + param);
            }

            public void onAdClick(int param) {
                events.add("click " + param);
            }

            public void onAdClose(int param) {
                events.add("close " + param);
            }

            public void onAdFailed(int param, String msg) {
                events.add("failed " + param + " " + msg);
            }
        };
    }
}
