/*
 * Drives two SDK features end to end against the local SdkServer, which ServerSupport starts and
 * resets once for the class. The first test covers the float ad: the list request, image
 * readiness, on-screen position, click-through and close. The second covers the game core
 * services: the signature upload, channel resolution and device parameters. Both tests read state
 * the SDK keeps in statics and in EncryptSP. Both use ServerSupport.await to pump the main looper
 * while the SDK's own threads work.
 */
package com.transsion.gamead;

import static com.transsion.gamead.ServerSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dalvilix.wd.manual.WdSDKWrapper;
import com.dalvilix.wd.wrapper.BannerWrapper;
import com.seldetor.tileconnectpuzzle.MainActivity;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.proguard.AdCache;
import com.transsion.gamead.view.activity.H5Activity;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.apihelper.ChannelHelper;
import com.transsion.gamecore.apihelper.SignUploadHelper;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.track.TrackerMcc;
import com.transsion.gamecore.util.DeviceParams;
import com.transsion.gamecore.util.EncryptSP;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

/** Jobs 5 and 19 against the server replacement: the float ad, and the game core services. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.serverjobs")
public class ServerJobsTest {
    /**
     * Set once before any test, so the requests it records build up across both tests of the
     * class.
     */
    private static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerSupport.server();
    }

    @Test
    public void floatAdShowsAtItsPlaceOpensItsLinkAndCloses() throws Exception {
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // The recorder appends each listener callback as text to events, and the last check of the
        // loop compares that list in order.
        BannerWrapper floatAd = WdSDKWrapper.getInstance()
                .getBannerWrapper(activity, "Float_icon", "float", 1, 1, ServerSupport.recorder(events));
        // the list's two ads have their images (the cache hands them out in turn)
        await(() -> {
            AdCache cache = AdSdk.getFloatAdCache();
            AdInfo first = cache.getAdInfo();
            AdInfo second = cache.getAdInfo();
            return events.contains("ready 1") && first != null && second != null && !first.id.equals(second.id);
        });
        // Index 0 is the first list request the server saw since the reset at class start; its
        // body carries only the app key.
        assertEquals("{\"app_key\":\"gad_test_appkey\"}", server.received("/gamead/float/list").get(0));

        Map<String, Intent> opened = new HashMap<>();
        // Two rounds, one per ad in the list; opened is keyed by the shown ad's id, so the checks
        // after the loop don't depend on which ad comes first.
        for (int i = 0; i < 2; i++) {
            assertTrue(floatAd.showAd());
            // Runs whatever showAd queued on the main looper before the view is looked up.
            ShadowLooper.idleMainLooper();
            FloatAdView view = activity.findViewById(R.id.float_ad);
            // waterfall_float_icon_position_1: 20 dp from the left, 60 dp above the bottom
            View content = activity.findViewById(android.R.id.content);
            // Positions are window coordinates taken relative to the content view, with a
            // tolerance of 1 for rounding. The asserted pixel counts equal the dp values at the
            // default density of 1. For example, content at y 0 with height 800 and a view at y
            // 700 with height 40 gives a bottom gap of 800 - 700 - 40 = 60.
            int[] at = new int[2];
            int[] contentAt = new int[2];
            view.getLocationInWindow(at);
            content.getLocationInWindow(contentAt);
            assertEquals(20, at[0] - contentAt[0], 1);
            assertEquals(60, contentAt[1] + content.getHeight() - at[1] - view.getHeight(), 1);

            view.getAdView().performClick();
            // getNextStartedActivity takes the started intent off Robolectric's queue, so each
            // round reads only the intent its own click produced.
            opened.put(view.getFloatAdInfo().id, shadowOf(activity).getNextStartedActivity());
            assertTrue(view.getCloseLayout().isShown());
            // Closing removes the view, so the next round's findViewById finds the newly shown
            // one.
            view.getCloseLayout().performClick();
            assertNull(activity.findViewById(R.id.float_ad));
        }
        // float_1 opens inside the SDK's H5Activity with its page URL as key.url; float_2 opens a
        // store link that carries a referrer parameter.
        Intent web = opened.get("float_1");
        assertEquals(H5Activity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.game.example/play?id=float_1", web.getStringExtra("key.url"));
        assertTrue(opened.get("float_2").getDataString()
                .startsWith("https://play.google.com/store/apps/details?id=com.example.blockgame&referrer="));
        // ready is reported once although two ads loaded, then show, click and close once per
        // round.
        assertEquals("[ready 1, show 1, click 1, close 1, show 1, click 1, close 1]", events.toString());

        // on a finishing activity nothing is shown, and the listener is not told it was
        activity.finish();
        final List<String> shows = new ArrayList<>();
        AdHelper.showFloat(activity, 1, 0, 0, new GameAdShowListener() {
            public void onShow() { shows.add("show"); }
            public void onAdImpression() { }
            public void onClick() { }
            public void onShowFailed(int errorCode, String message) { shows.add("failed"); }
            public void onClose() { }
        });
        assertTrue(shows.contains("failed") && !shows.contains("show"));
    }

    @Test
    public void gameCoreServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits until init is tracked as a success and the sign upload's success is stored in
        // EncryptSP.
        await(() -> ServerSupport.tracked("init", "startAHA", "success")
                && "success".equals(EncryptSP.getString("sp.key.signupload", null)));
        // the signature went up once, and the success is kept: no upload again
        List<String> uploads = server.received("/gamecore/sign/upload");
        // A second doUpload plus settle, about 300 ms of looper time, leaves the count at 1: the
        // stored success stops another request.
        assertEquals(1, uploads.size());
        JSONObject sign = new JSONObject(uploads.get(0));
        assertEquals("gad_test_appkey", sign.getString("appKey"));
        assertEquals(app.getPackageName(), sign.getString("packageName"));
        SignUploadHelper.doUpload();
        ServerSupport.settle();
        assertEquals(1, server.received("/gamecore/sign/upload").size());

        // the channel: the manifest's game_channel while none is stored, then the stored one
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("game_channel", "transsion");
        // The meta-data is edited on the package manager's shadow before initChannelData re-reads
        // it; with no channel stored, the manifest value is used.
        GameCoreInitializer.initChannelData();
        assertEquals("transsion", GameCoreInitializer.get().channel);
        // Once a channel is stored in EncryptSP, the next initChannelData prefers it, and
        // ChannelHelper reports the same through the channel tracker.
        EncryptSP.putString("sp.key.channel", "palmplay");
        GameCoreInitializer.initChannelData();
        assertEquals("palmplay", GameCoreInitializer.get().channel);
        assertEquals("palmplay", ChannelHelper.getChannel(TrackerHelper.getTracker(TrackerChannel.class)));

        // device params: android id, GA id, MACs, mcc (reported through the tracker)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        assertEquals("5e1f0a2b3c4d5e6f", DeviceParams.androidId());
        assertNotNull(DeviceParams.gAId());
        assertNotNull(DeviceParams.getWlanAndP2p0());
        // The SIM operator is set on the TelephonyManager of the SDK's own Application; mcc
        // returns its leading three digits, so "46001" gives "460", and it also tracks that
        // result.
        shadowOf((TelephonyManager) GameCoreInitializer.getApp().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimOperator("46001");
        assertEquals("460", DeviceParams.mcc(TrackerHelper.getTracker(TrackerMcc.class), null, null));
        assertTrue(ServerSupport.tracked("mcc", "result", "460"));
        // Every tracked mcc event must belong to the game_core event; the tracked check above
        // ensures at least one exists.
        for (Bundle event : GameAnalytics.getTrackedEvents()) {
            if ("mcc".equals(event.getString("target"))) {
                assertEquals("game_core", event.getString("event"));
            }
        }
    }
}
