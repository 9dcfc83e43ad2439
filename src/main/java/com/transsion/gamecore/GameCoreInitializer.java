/*
 * Sets up the SDK once per process. init() builds an instance from a Builder and stores it as the
 * process-wide singleton, then starts a background thread that does the rest in order: it waits up
 * to 30 seconds for GslbSdk, fetches the device id, registers a stat tracker, queues the signature
 * upload, resolves the channel and reports to a content provider. get() and getApp() throw until
 * init() has stored the instance, so helpers that call them, such as ChannelHelper and
 * SignUploadHelper, must run after init(). The public channel field is written on that background
 * thread and read by those helpers.
 */
package com.transsion.gamecore;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.gamecore.apihelper.ChannelHelper;
import com.transsion.gamecore.apihelper.SignUploadHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.statistics.GameCoreStatTracker;
import com.transsion.gamecore.track.BaseTracker;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.CoreChecker;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.MD5Utils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;
import com.transsion.gslb.GslbSdk;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * In each process, the internal initialization will be triggered only once.
 */
public final class GameCoreInitializer {
    /**
     * Volatile so that get() and the first check in init(), which read without the lock, see the
     * instance stored inside the synchronized block.
     */
    private static volatile GameCoreInitializer instance;
    public final Application application;
    public final Executor executor;
    public final Handler mainThreadHandler;
    public final boolean debuggable;
    public final String subId;
    public final String env;
    /**
     * Default channel, used when neither stored preferences nor the manifest supply one;
     * initChannelData() overwrites it.
     */
    public String channel = "aha";
    public String tpushAppId = "";
    public String tpushAppKey = "";
    public String appKey;
    /**
     * Host list passed to GslbSdk.init on the background thread.
     */
    static String[] gslbHosts = {"api.service.example"};

    public static GameCoreInitializer get() {
        GameCoreInitializer ins = instance;
        // Precondition: init() must have stored the instance, otherwise this throws
        // NullPointerException with the message "not init".
        Objects.requireNonNull(ins, "not init");
        return ins;
    }
    public static Application getApp() {
        return get().application;
    }

    public static void init(final Builder builder) {

        // These two calls come before the early return, so they run on every init() call, not just
        // the first.
        CoreUtil.init(builder.application);
        NetStateSync.init();
        if (instance != null) {
            return;
        }
        // Built outside the lock, so a thread that loses the race below still builds an
        // initializer and sets the log switch from its own debuggable flag, but then discards the
        // initializer.
        final GameCoreInitializer initializer = builder.build();
        GameSDKUtils.LOG.getBuilder().setLogSwitch(initializer.debuggable);
        GameSDKUtils.LOG.i("GameCoreInitializer");

        //双重检查
        synchronized (GameCoreInitializer.class) {
            // Second check under the lock: only the first thread to reach this point stores its
            // initializer and goes on to start the background thread; every later caller returns
            // here.
            if (instance != null) {
                return;
            }
            instance = initializer;
        }
        // The remaining setup runs on a new thread so init() returns at once; the steps inside run
        // one after another on that thread.
        new Thread(){
            @Override
            public void run() {
                if (initializer.debuggable) {
                    Log.i("SDK", "GameCoreInitializer begin");
                }
                 // A count of one lets either callback, success or failure, release the wait.
                 final CountDownLatch latch = new CountDownLatch(1);
                 GslbSdk.init(initializer.application, gslbHosts,
                        new GslbSdk.InitListener() {
                            @Override
                            public void onInitSuccess(final Map<String, String> data) {
                                latch.countDown();
                            }

                            @Override
                            public void onInitFail() {
                                latch.countDown();
                            }
                        });
                try {
                    // Waits at most 30 seconds; the boolean result is not checked, so setup
                    // continues after a timeout just as after a callback.
                    latch.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt is rethrown as RuntimeException, which ends this thread before
                    // any of the later steps run.
                    throw new RuntimeException(e);
                }
                DeviceInfo.getGAIdInThread();
                // Registered before the upload, the channel step and the provider report run.
                TrackerHelper.addObserver(new GameCoreStatTracker());
                // The upload runs on a separate single-thread pool, so this thread goes straight
                // on to the channel step without waiting for it.
                SingleThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        SignUploadHelper.doUpload();
                    }
                });
                // Safe to read instance here because it was assigned before this thread started.
                initChannelData();
                checkAhaInstallState(initializer.application);
                if (initializer.debuggable) {
                    Log.i("SDK", "GameCoreInitializer end");
                }
            }
        }.start();
    }

    /**
     * for tracker
     * 通知 GameInfoProvider 并上报结果
     */
    private static void checkAhaInstallState(Context context) {
        // Compares the MD5 of the package name with a fixed digest; the provider is updated and
        // the event reported only when they differ.
        boolean checkSign = "05ef18194e7ba2e26e20b21238aea1be".equals(
                MD5Utils.md5(context.getPackageName()));
        if (!checkSign) {
            Uri uri = Uri.parse("content://com.statistics.tg.GameInfoProvider");
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("packageName", context.getPackageName());
            values.put("digest", "digest");
            String result = "fail";
            try {
                // Any exception from update, for example when no provider answers this URI, leaves
                // result as "fail"; the tracker event is submitted either way.
                contentResolver.update(uri, values, null, null);
                result = "success";
            } catch (Exception e) {
            }
            new BaseTracker().target("init").
                    action("startAHA").result(result).submit();
        }

    }

    /**
     * Resolves the channel in priority order: the value stored through ChannelHelper, else the
     * manifest meta-data "game_channel", else the current field value. Example: with nothing
     * stored and no "game_channel" entry, channel stays "aha". If the manifest has no meta-data
     * bundle, the lookup throws and is caught, which also leaves the current value.
     */
    public static void initChannelData() {
        String channel = ChannelHelper.getChannel();
        if (TextUtils.isEmpty(channel)) {
            try {
                ApplicationInfo appInfo = instance.application.getPackageManager().getApplicationInfo(
                        instance.application.getPackageName(), PackageManager.GET_META_DATA);
                // 读取 manifest 中的 game_channel
                instance.channel = appInfo.metaData.getString("game_channel", instance.channel);
                GameSDKUtils.LOG.i("default channel is " + instance.channel);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            instance.channel = channel;
        }
        // The resolved channel is pushed to analytics, with account id 0, only when CoreChecker
        // reports it enabled.
        if (CoreChecker.isAthenaEnabled()) {
            Log.d("GCore_Info", "Config athena channel = "+instance.channel);
            AthenaAnalytics.setAccount((short) 0, instance.channel);
        }
    }

    public String getEnv() {
        return env;
    }

    private GameCoreInitializer(Builder builder) {
        this.application = builder.application;
        // With no executor set, work goes to the shared AsyncTask pool.
        this.executor = builder.executor == null ? AsyncTask.THREAD_POOL_EXECUTOR : builder.executor;
        // With no handler set, a new handler on the main looper is created; SignUploadHelper posts
        // LiveData observer changes through it.
        this.mainThreadHandler = builder.handler == null ? new Handler(Looper.getMainLooper()) : builder.handler;
        this.debuggable = builder.debuggable;
        this.subId = builder.subId;
        this.env = builder.env;
    }

    /**
     * Only the Application is required, and a null one fails in the constructor; every other
     * setting is optional and defaults as shown in the GameCoreInitializer constructor.
     */
    public static class Builder {
        private final Application application;
        private Executor executor;
        private Handler handler;
        private boolean debuggable;
        private String subId;
        public String env;
        public Builder(Application app) {
            Objects.requireNonNull(app);
            this.application = app;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setSubId(String subId) {
            this.subId = subId;
            return this;
        }

        public Builder setMainThreadHandler(Handler handler) {
            // Null is allowed and means use the default; a handler bound to any other looper is
            // rejected.
            if (handler != null && handler.getLooper() != Looper.getMainLooper()) {
                throw new IllegalArgumentException("handler looper not main looper");
            }
            this.handler = handler;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setEnv(String env) {
            this.env = env;
            return this;
        }

        public GameCoreInitializer build() {
            return new GameCoreInitializer(this);
        }
    }



}
