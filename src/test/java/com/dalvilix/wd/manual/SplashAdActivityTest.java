/*
 * Runs SplashAdActivity on a controlled main looper, checking when it shows the protocol dialog,
 * stores the agreement and starts MainActivity. idle advances looper time, so SPLASH_TIME delays
 * can be hit to the millisecond. mainStarted consumes the next started activity and asserts that
 * no other activity followed it.
 */
package com.dalvilix.wd.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;

import com.dalvilix.utils.ResourceUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.listener.WInitListener;
import com.dalvilix.wd.platform.WD;
import com.seldetor.tileconnectpuzzle.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 2: the splash shows the protocol dialog until agreed, inits the activity part, then opens the game after SPLASH_TIME. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceUtils.getViewId(app, id)).performClick();
    }

    /** Whether the splash opened the game's main activity, and only that. */
    private boolean mainStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // A second started activity would mean the splash launched more than the game's main
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void protocolUntilAgreedThenMainActivityAfterSplashTime() {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProtocolDialog && dialog.isShowing());
        // Ten seconds without agreeing start nothing: the timer runs only after agreement.
        idle(10000);
        assertFalse(mainStarted());

        click(dialog, "agree_button");
        assertFalse(dialog.isShowing());
        // The agreement is persisted under agree_protocol in the SDK's preferences file, which is
        // what startGame-style setups rely on.
        assertEquals(Boolean.TRUE, SharedPrefsUtils.get(app, "xiaomi_wd_sdk", "agree_protocol", Boolean.FALSE));
        // WD.initActivity reached WdSDKWrapper.initSDKActivity, whose onInit message the splash logs
        List<String> splashLog = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashAdActivity")) {
            splashLog.add(item.msg);
        }
        assertTrue(splashLog.toString(), splashLog.contains("初始化成功"));
        // 2999 ms pass without a start and one more reaches 3000, so the delay counts from the
        // agreement click.
        idle(2999); // SPLASH_TIME is 3000 in the manifest
        assertFalse(mainStarted());
        idle(1);
        assertTrue(mainStarted());
        // Opening the game also finishes the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreedGoesStraightOnUnsetTimeIs6000AndByInvokeOnlyFinishes() {
        SharedPrefsUtils.put(app, "xiaomi_wd_sdk", "agree_protocol", Boolean.TRUE);
        // With SPLASH_TIME removed from the meta-data, the delay falls back to 6000 ms, which the
        // 5999 / 6000 split below pins down.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("SPLASH_TIME");
        // create() alone suffices: no dialog appears because the agreement is already stored.
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).create().get();
        assertNull(ShadowDialog.getLatestDialog());
        idle(5999);
        assertFalse(mainStarted());
        idle(1);
        assertTrue(mainStarted());
        assertTrue(splash.isFinishing());

        final List<Integer> codes = new ArrayList<>();
        // A later WD.initActivity call answers onInit once, with code 101, before it returns.
        WD.initActivity(splash, true, new WInitListener() {
            @Override
            public void onInit(int code, String msg) {
                codes.add(code);
            }
        });
        assertEquals("[101]", codes.toString());

        // With showSplashByInvoke the splash finishes after its delay without starting the game.
        SplashAdActivity invoked = Robolectric.buildActivity(SplashAdActivity.class,
                new Intent(app, SplashAdActivity.class).putExtra("showSplashByInvoke", true)).setup().get();
        idle(6000);
        assertTrue(invoked.isFinishing());
        assertFalse(mainStarted());
    }

    @Test
    public void refusingDismissesAndExitsTheGameProcess() {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "refuse_button");
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        // Refusing kills the game process, as recorded by ShadowProcess.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        idle(10000);
        // Nothing is started afterwards either, so the splash timer never ran.
        assertFalse(mainStarted());
    }
}
