/*
 * Checks the ad config sync against the test server. Starting MainActivity makes the SDK post to
 * /gamead/config, cache the reply and the float ball config in EncryptSP, and hand the float ball
 * config to FloatBallManager. The test then reloads the cached config and requests the update
 * prompt twice. For the first channel, the prompt can be put off, and its positive button opens a
 * store page and closes it. After the channel switch, the prompt is forced: it cannot be
 * cancelled, has no negative button, and stays up after its link is opened.
 */
package com.transsion.gamead;

import static com.transsion.gamead.ServerSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.seldetor.tileconnectpuzzle.MainActivity;
import com.transsion.gamead.floatball.FloatBallManager;
import com.transsion.gamead.view.AdUpdatePrompter;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.EncryptSP;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import sdkserver.SdkServer;

/** Job 18: the ad config synced from the server replacement, the float ball config, the update prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.adconfig")
public class AdConfigSyncTest {
    /**
     * Obtained from ServerSupport; its received list for a path holds the request bodies, read
     * below as JSON.
     */
    private static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerSupport.server();
    }

    @Test
    public void configIsCachedHandsOnTheFloatBallConfigAndPromptsNewerVersions() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // FloatBallManager keeps its config in a private field, which is read by reflection only
        // to see that it has been set.
        final Field floatBall = FloatBallManager.class.getDeclaredField("config");
        floatBall.setAccessible(true);
        // await polls until both the encrypted preference and the manager's field are filled,
        // since the sync completes asynchronously.
        await(() -> EncryptSP.getString("sp.key.float_ball_config", null) != null
                && floatBall.get(FloatBallManager.getInstance()) != null);
        // The first request to the config path must carry the channel and the app version.
        JSONObject request = new JSONObject(server.received("/gamead/config").get(0));
        assertEquals("aha", request.getString("channel"));
        assertEquals("2.0.1", request.getString("app_ver"));
        // The cached config holds a versionList with two entries.
        assertEquals(2, new JSONObject(EncryptSP.getString("sp.key.adconfig", null)).getJSONArray("versionList").length());
        assertTrue(EncryptSP.getString("sp.key.float_ball_config", null).contains("float_ball_page"));

        // the next start reads the cached config: 2.0.2 for channel aha, and the prompt a second after init
        assertTrue(AdInitializer.loadAdConfig(AdInitializer.get()));
        AdUpdatePrompter.requestUpdate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0.2"));
        // The negative button is visible, so this prompt can be dismissed.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Clicking the positive button starts an ACTION_VIEW intent to the store page and closes
        // the dialog, as the next asserts check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.seldetor.tileconnectpuzzle", update.getDataString());
        assertFalse(dialog.isShowing());

        // channel palmplay: 10.0.0 (after 2.0.1) with isUpdate 1, a forced update that can't be put off
        EncryptSP.putString("sp.key.channel", "palmplay");
        // initChannelData rereads the channel from the preference just written, so the following
        // loadAdConfig uses palmplay.
        GameCoreInitializer.initChannelData();
        assertTrue(AdInitializer.loadAdConfig(AdInitializer.get()));
        AdUpdatePrompter.requestUpdate();
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(forced).getMessage().toString().contains("10.0.0"));
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("https://h5.game.example/palmplay/tileconnectpuzzle.apk",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Unlike the first prompt, the forced one is still showing after its positive button is
        // clicked.
        assertTrue(forced.isShowing());
    }
}
