/*
 * Keeps one tracker instance per app, sharing one store, one handler thread and one set of
 * settings. init must run first: it builds the store, starts the Athena HandlerThread, registers
 * the broadcast receiver and schedules a GPS check and a delayed upload. track turns an event into
 * one JSON line, stores it, then asks for an upload now or schedules one. upload runs only on the
 * handler thread; it posts stored batches until none remain or one fails, then handles the pending
 * files of each known app.
 */
package com.transsion.ga;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import athena.AthenaDataStore;
import athena.AthenaInfo;
import athena.ConfigManager;
import athena.Task;
import athena.UploadHelper;

import com.transsion.athena.config.data.model.Constants;
import com.transsion.athena.data.AppIdHolder;
import com.transsion.athena.data.DataCallback;
import com.transsion.athena.data.Track;
import com.transsion.athena.data.TrackData;

import org.json.JSONObject;

/** Athena's entry: stores each tracked event, uploads the stored ones from its own thread. */
public class AthenaAnalytics {
    private static final int MSG_UPLOAD = 501;
    static final int MSG_LOCATION = 502;
    /**
     * Keyed by app id and guarded by its own monitor in getInstance.
     */
    private static final SparseArray<AthenaAnalytics> instances = new SparseArray<>();
    private static Context context;
    private static AthenaDataStore store;
    private static Handler handler;
    private static String channel = "";
    private static short accountType;
    private static String account = "";
    private static boolean test;
    private static boolean debug;
    /**
     * volatile because the handler thread writes it and track reads it on the caller's thread.
     */
    private static volatile boolean locationOn;
    private final int appId;

    private AthenaAnalytics(int appId) {
        this.appId = appId;
    }

    /** isTest marks the events as test data; isDebug uploads each event at once. */
    public static synchronized void init(Context ctx, String channel, int appId, boolean isTest, boolean isDebug) {
        // The channel and flags are overwritten on every call, even after setup, so the last
        // caller's values apply to every instance.
        AthenaAnalytics.channel = channel;
        test = isTest;
        debug = isDebug;
        AppIdHolder.addId(appId);
        // Only the first call builds the store and thread, and its app id becomes the host id that
        // uploads use.
        if (store != null) {
            return;
        }
        AppIdHolder.setHostAppId(appId);
        context = ctx.getApplicationContext();
        store = new AthenaDataStore();
        HandlerThread thread = new HandlerThread("Athena");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_UPLOAD) {
                    upload();
                } else if (msg.what == MSG_LOCATION) {
                    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    locationOn = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.transsion.athena.track_event");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Android 13 and later require an export flag when registering a receiver;
        // RECEIVER_EXPORTED lets other apps' broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(new EventBroadcastReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new EventBroadcastReceiver(), filter);
        }
        handler.sendEmptyMessage(MSG_LOCATION);
        handler.sendEmptyMessageDelayed(MSG_UPLOAD, Constants.UPLOAD_DELAY);
    }

    /** The instance of the tid's app (an app id is its own tid). */
    public static AthenaAnalytics getInstance(long tid) {
        // All tids of one app share one instance; the id also goes into AppIdHolder, so upload
        // handles that app's pending files.
        int appId = AthenaInfo.getLeadingDigits(tid);
        synchronized (instances) {
            AthenaAnalytics instance = instances.get(appId);
            if (instance == null) {
                instance = new AthenaAnalytics(appId);
                instances.put(appId, instance);
                AppIdHolder.addId(appId);
            }
            return instance;
        }
    }

    public static void setAccount(short type, String account) {
        accountType = type;
        AthenaAnalytics.account = account;
    }

    public static void submitAll() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_UPLOAD);
        }
    }

    public void sendDelayedMessage(int what, long delay) {
        // An upload that is already queued is not rescheduled, so a burst of tracks keeps the
        // first deadline.
        if (handler != null && !handler.hasMessages(what)) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    public void track(String eventName, TrackData data, long tid) {
        // Before init there is no store, so the event is only logged.
        if (store == null) {
            AthenaInfo.logger.d("track dropped " + eventName + " tid " + tid);
            return;
        }
        long now = System.currentTimeMillis();
        String line;
        try {
            line = new JSONObject().put("tid", tid).put("event", eventName).put("ts", now)
                    .put("aid", AthenaInfo.loadAthenaId()).put("ch", channel)
                    .put("acc_type", accountType).put("acc", account)
                    .put("tz", AthenaInfo.getTimeZoneOffset())
                    .put("net", AthenaInfo.getNetworkType(context).name())
                    .put("loc", locationOn).put("test", test)
                    .put("params", new JSONObject(data.getParams())).toString();
        } catch (Exception e) {
            AthenaInfo.logger.e(Log.getStackTraceString(e));
            return;
        }
        Track track = new Track(tid, appId, eventName, now, line, debug ? 1 : 0);
        int count = store.insertTrack(track);
        // A debug event (flag 1), or an insertTrack count of 100 or more, asks for an upload now;
        // otherwise one is scheduled within a minute.
        if (track.getTrackFlag() == 1 || count >= Constants.UPLOAD_LIMIT) {
            submitAll();
        } else {
            sendDelayedMessage(MSG_UPLOAD, Constants.UPLOAD_DELAY);
        }
    }

    /** Uploads the stored events a batch at a time until none is left or the server refuses. */
    private static void upload() {
        // Offline, nothing is sent and nothing is rescheduled here; a later track or submitAll
        // tries again.
        if (!AthenaInfo.isNetworkConnected(context)) {
            return;
        }
        int hostAppId = AppIdHolder.getHostAppId();
        // One-element array, so the anonymous callback can hand back the batch text; fetchEvents
        // must call onResult before it returns.
        final String[] batch = new String[1];
        int count;
        while ((count = store.fetchEvents(Constants.UPLOAD_LIMIT, new DataCallback<String>() {
            @Override
            public void onResult(String result) {
                batch[0] = result;
            }
        })) > 0) {
            UploadHelper.Result result = UploadHelper.requestByPost(hostAppId, batch[0].getBytes(), count,
                    ConfigManager.getInstance().getConfig(hostAppId));
            // A non-zero server code or a failed removal stops the loop and leaves the batch
            // stored; on success the next batch of up to 100 events is fetched.
            if (result.code != 0 || !store.removeEvents(count)) {
                break;
            }
        }
        // Pending files are handled for every known app id, even when the loop stopped early.
        for (Integer appId : AppIdHolder.getIds()) {
            store.processPendingFiles(appId, new AthenaDataStore.FileCallback() {
                @Override
                public void onFileReady(Task task) {
                    task.upload();
                }
            });
        }
    }
}
