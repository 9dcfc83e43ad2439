package com.transsion.gamead.proguard;

import static com.transsion.gamead.ServerSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import com.dalvilix.wd.manual.WdSDKWrapper;
import com.dalvilix.wd.wrapper.BannerWrapper;
import com.seldetor.tileconnectpuzzle.MainActivity;
import com.transsion.gamead.ServerSupport;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.EncryptSP;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

/** The app starts while the server fails (ad config, sign upload) and the float ad list is disabled. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.serverdown")
public class ServerDownTest {
    private static final String CONFIG = "/gamead/config";
    private static final String SIGN = "/gamecore/sign/upload";
    private static final String FLOAT = "/gamead/float/list";
    private static SdkServer server;

    @BeforeClass
    public static void startFailingServer() throws Exception {
        server = ServerSupport.server();
        // The failures are set after server() resets it, so they last for this class only.
        server.fail(CONFIG, 500);
        server.fail(SIGN, 503);
        // 0 marks the float ad list as disabled.
        server.floatStatus(0);
    }

    @AfterClass
    public static void mendServer() {
        // Restores normal answers once the class is over.
        server.reset();
    }

    @Test
    public void retriedThenSyncedWhenTheNetworkReturns() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // server errors: the config request is made five times in a row, the sign upload too (once more each
        // when their network observer comes only after that: it is handed the current state); nothing is kept
        await(() -> server.received(CONFIG).size() >= 5 && server.received(SIGN).size() >= 5);
        ServerSupport.settle();
        // At most six each: five in a row plus one from the network observer.
        assertTrue(server.received(CONFIG).size() <= 6 && server.received(SIGN).size() <= 6);
        assertNull(EncryptSP.getString("sp.key.adconfig", null));
        assertNull(EncryptSP.getString("sp.key.signupload", null));

        // the float ad list is disabled: nothing to show
        List<String> events = new CopyOnWriteArrayList<>();
        BannerWrapper floatAd = WdSDKWrapper.getInstance()
                .getBannerWrapper(activity, "Float_icon", "float", 1, 1, ServerSupport.recorder(events));
        // One list request, and one retry counted, once the disabled answer arrived.
        await(() -> server.received(FLOAT).size() == 1 && AdCache.retryCount == 1);
        assertTrue(floatAd.showAd());
        ShadowLooper.idleMainLooper();
        // The message the game hears when it asks to show with no ad ready.
        assertTrue(events.contains("failed 1 -3,not ready"));

        // asked again three times, 30 s apart; then no more until the network changes
        for (int retry = 1; retry <= 3; retry++) {
            final int asked = retry;
            // Waits until the retry task is posted; advancing time earlier could skip it.
            await(() -> GameCoreInitializer.get().mainThreadHandler.hasCallbacks(AdCache.getInstance().retryTask));
            // 30 s of looper time runs the posted retry.
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            await(() -> server.received(FLOAT).size() == asked + 1);
        }
        // After the third retry the count drops back to 0. A further 30 s brings no request, so
        // the total stays 1 + 3 = 4.
        await(() -> AdCache.retryCount == 0);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        ServerSupport.settle();
        assertEquals(4, server.received(FLOAT).size());
        assertFalse(events.contains("ready 1"));

        // the server is back; the network drops and returns (mobile, as at the start): config, sign upload and
        // float ads come
        server.reset();
        // Dropping to no network and then returning to mobile makes a change the observers see.
        network(null);
        network(ConnectivityManager.TYPE_MOBILE);
        await(() -> EncryptSP.getString("sp.key.adconfig", null) != null
                && "success".equals(EncryptSP.getString("sp.key.signupload", null)) && events.contains("ready 1"));
        // Exactly one each after the reset: each sync succeeded at its first try.
        assertEquals(1, server.received(CONFIG).size());
        assertEquals(1, server.received(FLOAT).size());

        // an image the server answers with an error status is not saved as downloaded
        server.fail("/gamead/float/image/", 404);
        final String[] result = new String[1];
        FileDownloader.getInstance().download(server.url() + "/gamead/float/image/gad_test_appkey/float_play.png",
                "float_ad", new DownloadResultListener() {
                    public void onSuccess(String url, File file) { result[0] = "saved"; }
                    public void onError(String url, String message) { result[0] = message; }
                });
        await(() -> result[0] != null);
        // The error message carries the status, and onSuccess was never called.
        assertEquals("HTTP 404", result[0]);
    }

    /**
     * A null type means no active network; the broadcast is delivered by the idle that follows.
     */
    private static void network(Integer type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                        true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }
}
