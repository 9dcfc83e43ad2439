/*
 * Checks end to end that events tracked through AthenaAnalytics are uploaded to the local server's
 * handler. After upload, they must be gone from the events table in athena.db and from the
 * big-file directory. A refused upload must keep both until a later accepted one, and
 * EventBroadcastReceiver must handle screen, track, location and connectivity intents. Each test
 * first waits for the game core's startAHA event, then polls with waitUntil because uploads finish
 * asynchronously. received counts uploaded lines holding a fragment, and storedEvents reads the
 * row count straight from the database file.
 */
package com.transsion.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import athena.AthenaInfo;

import com.transsion.athena.config.data.model.Constants;
import com.transsion.athena.data.TrackData;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamecore.GameCoreInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sdkserver.AthenaUploadHandler;
import sdkserver.SdkServer;

/** Job 21: events tracked through Athena (started by the game core at the app's start) reach the server. */
@RunWith(RobolectricTestRunner.class)
public class AthenaUploadTest {
    private static final long TID = 36221001;
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        // The handler's record of uploads is static, so it is cleared before and after each test
        // to keep counts from carrying over.
        AthenaUploadHandler.clear();
        // the game core starts Athena (app id 3622) on its init thread, before its startAHA event
        waitUntil(() -> {
            for (Bundle event : GameAnalytics.getTrackedEvents()) {
                if ("startAHA".equals(event.getString("action"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @After
    public void tearDown() {
        AthenaUploadHandler.clear();
        server.stop();
    }

    @Test
    public void trackedEventReachesTheServerAndLeavesTheDatabaseEmpty() throws Exception {
        // A file placed in the big-file directory beforehand is uploaded along with the tracked
        // events; its single JSON line is what received looks for later.
        File bigFile = bigFile("f_36221002-1", "{\"event\":\"big_event\"}");
        TrackData data = new TrackData();
        data.getParams().put("level", 3);
        AthenaAnalytics.getInstance(TID).track("level_pass", data, TID);
        AthenaAnalytics.submitAll();

        // Success needs three things at once: no rows left in events, the big file deleted, and
        // its directory empty. waitUntil fails the test if these don't all hold within 5 seconds.
        waitUntil(() -> storedEvents() == 0 && !bigFile.exists() && bigFile.getParentFile().list().length == 0);
        // Each fragment must appear in exactly one line, so uploading the same event twice would
        // fail these checks.
        assertEquals(1, received("\"event\":\"level_pass\",\"ts\""));
        assertEquals(1, received("\"params\":{\"level\":3}"));
        assertEquals(1, received("big_event"));
    }

    @Test
    public void refusedUploadKeepsTheEvents() throws Exception {
        // While refuse is set, the handler still records each line, which is why the received
        // counts grow while nothing is deleted.
        AthenaUploadHandler.refuse = true;
        File bigFile = bigFile("f_36221003-1", "{\"event\":\"big_kept\"}");
        AthenaAnalytics.getInstance(TID).track("kept_event", new TrackData(), TID);
        // The row count before the refused uploads; it is compared after two attempts to show
        // nothing was removed.
        long stored = storedEvents();
        AthenaAnalytics.submitAll();
        waitUntil(() -> received("kept_event") >= 1 && received("big_kept") >= 1);
        // the next try sends them again: they were kept
        AthenaAnalytics.submitAll();
        waitUntil(() -> received("kept_event") >= 2 && received("big_kept") >= 2);
        assertEquals(stored, storedEvents());
        // Still one file in the directory, so the refused big file was kept for the next try.
        assertEquals(1, bigFile.getParentFile().list().length);

        // With refuse cleared, the third submit is accepted, after which both the rows and the
        // file are gone.
        AthenaUploadHandler.refuse = false;
        AthenaAnalytics.submitAll();
        waitUntil(() -> storedEvents() == 0 && bigFile.getParentFile().list().length == 0);
    }

    @Test
    public void receiverRoutesScreenTrackConnectivityAndLocation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        EventBroadcastReceiver receiver = new EventBroadcastReceiver();
        // Screen off and on switch the static AthenaInfo.enabled flag that these asserts read.
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(AthenaInfo.enabled);
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(AthenaInfo.enabled);

        TrackData data = new TrackData();
        data.getParams().put("k", "v");
        // The track broadcast carries tid, event name, TrackData and session id as extras. The
        // uploaded line later shows the param k and the session id under scode.
        receiver.onReceive(app, new Intent("com.transsion.athena.track_event").putExtra("tid", TID)
                .putExtra("eventName", "broadcast_event").putExtra("trackData", data).putExtra("sessionId", "s1"));
        // Athena checks the GPS provider again 3 s after a provider change, before the upload asked for next
        LocationManager lm = (LocationManager) GameCoreInitializer.getApp().getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off before the provider-change broadcast, so the delayed check records it
        // as disabled; that appears as loc false in the later upload.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        receiver.onReceive(app, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Runs the three-second delayed GPS check before the connectivity broadcasts arrive.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver.onReceive(app, connectivity); // the one sent at registration: skipped
        // This second connectivity broadcast is the one that leads to the upload of
        // broadcast_event.
        receiver.onReceive(app, connectivity);
        waitUntil(() -> received("broadcast_event") == 1);
        // The first received line is the broadcast event's upload, since setUp cleared the
        // handler's record.
        String line = AthenaUploadHandler.received().get(0);
        assertTrue(line, line.contains("\"k\":\"v\"") && line.contains("\"scode\":\"s1\""));

        AthenaAnalytics.getInstance(TID).track("after_location", new TrackData(), TID);
        AthenaAnalytics.submitAll();
        waitUntil(() -> received("after_location") == 1);
        // Only the upload made after the delayed GPS check is expected to carry loc false.
        assertEquals(1, received("\"loc\":false"));
    }

    private static File bigFile(String name, String line) throws Exception {
        // Builds the path under the app's files dir in Athena's big-file directory, creating the
        // directory if needed. The writer is closed before returning, so the content is fully
        // written.
        File file = new File(GameCoreInitializer.getApp().getFilesDir(), Constants.BIG_FILE_DIR + "/" + name);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(line);
        }
        return file;
    }

    private static long storedEvents() {
        File path = GameCoreInitializer.getApp().getDatabasePath("athena.db");
        // Opens the database file read-only on its own connection, so the row count does not go
        // through Athena's own code.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "events");
        }
    }

    private static int received(String part) {
        int count = 0;
        for (String line : AthenaUploadHandler.received()) {
            count += line.contains(part) ? 1 : 0;
        }
        return count;
    }

    /**
     * Polls every 20 ms for up to 5 seconds. The final assert checks the condition once more, so a
     * timeout fails the test rather than passing silently.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
