/*
 * Checks the SDK init that GameApplication starts. The first test waits until the analytics log
 * shows an app-open ad request, then checks the init state, the success log line and the loaded
 * app key and unit id. It also checks that a listener cleared before its pending message runs is
 * not called. The second test swaps CoreUtil's context for one whose assets come from the
 * framework only, so loading the local config fails and a new listener gets state 400 with the
 * file message. Its finally block restores the app context and state 200 for later tests.
 */
package com.transsion.gamead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.transsion.core.CoreUtil;
import com.transsion.game.analytics.GameAnalytics;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/** Job 1: the Application inits the SDK through WdSDKWrapper; the InitListener is told 200, or 400 without the config. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    private static final String APP_OPEN_UNIT = "ca-app-pub-3940256099942544/9257395921";
    /**
     * Started once for the class and stopped after all tests, so both tests share it.
     */
    private static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Whether an app-open ad request was tracked after the first eventsFrom events, waiting (bounded) for it. */
    private static boolean appOpenRequested(int eventsFrom) throws InterruptedException {
        // Gives up after 10 seconds. Each pass runs pending main-looper tasks, then scans only the
        // events after index eventsFrom, so requests tracked earlier are ignored.
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper();
            List<Bundle> events = GameAnalytics.getTrackedEvents();
            for (Bundle event : events.subList(eventsFrom, events.size())) {
                if ("request".equals(event.getString("action")) && APP_OPEN_UNIT.equals(event.getString("unit_id"))) {
                    return true;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    @Test
    public void appInitTellsListener200ThenPreloadsAppOpen() throws Exception {
        // GameApplication.onCreate has run WdSDKWrapper.initApplication; the init goes on in the background
        assertTrue(appOpenRequested(GameAnalytics.getTrackedEvents().size()));
        assertTrue(AdInitializer.isInitialized());
        boolean told200 = false;
        // Scans every WdSDKWrapper log entry for one starting with the expected prefix; the |=
        // keeps the flag true once any entry matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WdSDKWrapper")) {
            told200 |= item.msg.startsWith("初始化成功");
        }
        assertTrue(told200);
        assertEquals("gad_test_appkey", AdInitializer.get().getAppKey());
        assertEquals(APP_OPEN_UNIT, AdInitializer.get().appOpenUnitId);

        // a listener set, then cleared before its state message is handled, is told nothing
        AdInitializer.setInitListener(new InitListener() {
            @Override
            public void onStateChange(int state, String message) {
                fail();
            }
        });
        // Clearing the listener before the looper runs leaves the pending state message with no
        // listener, so fail() is reached only if the old listener is still called.
        AdInitializer.setInitListener(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutConfigFileListenerIsTold400WithTheFileMessage() throws Exception {
        // Index 0 scans all events, so this returns at once if the app's own init already
        // requested the app-open ad, making sure that init is over before the context is swapped.
        assertTrue(appOpenRequested(0)); // the app's own init is over
        final Application app = RuntimeEnvironment.getApplication();
        // The system Resources only hold framework assets, so no app asset such as
        // game_sdk_config.json can be found through them.
        final AssetManager frameworkOnly = Resources.getSystem().getAssets();
        final List<String> told = new ArrayList<>();
        try {
            // the SDK reads its config through CoreUtil's context: here one whose assets lack game_sdk_config.json
            CoreUtil.init(new ContextWrapper(app) {
                @Override
                public Context getApplicationContext() {
                    return this;
                }

                @Override
                public AssetManager getAssets() {
                    return frameworkOnly;
                }
            });
            AdInitializer.setInitListener(new InitListener() {
                @Override
                public void onStateChange(int state, String message) {
                    told.add(state + " " + message);
                }
            });
            // The load fails, and the state message is posted; idling the main looper delivers it
            // to the listener.
            assertFalse(AdInitializer.get().loadLocalGameConfig());
            ShadowLooper.idleMainLooper();
            assertEquals("400 The game_sdk_config.json file cannot be found in \\src\\main\\assets in the Android project",
                    told.get(told.size() - 1));
            assertFalse(AdInitializer.isInitialized());
        } finally {
            // Restores the real context and sets state 200 again, so tests run after this one see
            // a finished init even if an assert above failed.
            CoreUtil.init(app);
            AdInitializer.setInitState(200);
        }
    }
}
