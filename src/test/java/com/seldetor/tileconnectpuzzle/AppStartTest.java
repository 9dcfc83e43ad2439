/*
 * Drives the app's cold start under Robolectric, with the local SDK server already running. It
 * checks the Application's type, then sets up the splash activity and clicks the agree button in
 * the dialog it shows. After letting the main looper run three seconds, it checks that the main
 * game activity was started and the splash is finishing, then sets up that activity from the
 * captured intent.
 */
package com.seldetor.tileconnectpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;


import com.dalvilix.utils.ResourceUtils;
import com.dalvilix.wd.manual.SplashAdActivity;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.SdkServer;

/** The start: the Application inits the SDK, the launcher shows the protocol, then the game's main activity opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The server replacement runs before Robolectric creates the Application (before any @Before). */
    @BeforeClass
    public static void startServer() throws Exception {
        // Sends Robolectric's log output to standard out so the SDK's logs appear with the test
        // output.
        ShadowLog.stream = System.out;
        SdkServer.start();
    }

    @Test
    public void startReachesTheGameMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameApplication);

        // setup() takes the splash activity through create, start and resume, so the dialog exists
        // by the time getLatestDialog reads it.
        ActivityController<SplashAdActivity> splash = Robolectric.buildActivity(SplashAdActivity.class).setup();
        // The button's id is looked up by its resource name at runtime rather than through a
        // compiled R constant.
        ImageView agree = ShadowDialog.getLatestDialog()
                .findViewById(ResourceUtils.getViewId(app, "agree_button"));
        agree.performClick();
        // Advances the main looper's clock by three seconds, so work the click posts with a delay
        // up to that long runs before the started intent is read.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);

        // getNextStartedActivity gives null if nothing was started, and next.getComponent() then
        // throws and fails the test.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Creating MainActivity from the captured intent checks that it starts with whatever the
        // splash put on that intent.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        System.out.println("START: reached " + next.getComponent().getClassName());
    }
}
