/*
 * Builds analytics events as a Bundle through a fluent builder, adds device and account fields
 * picked by bit flags, and hands the result to GameAnalytics.tracker. sendEvent returns a
 * DataBuild. Its add overloads store caller values right away, while the addX methods only set
 * flag bits. submit gets the lazily created singleton and dispatches. The lookups behind the flags
 * run in sendEventInternal, which is moved onto the shared executor when a lookup-heavy flag is
 * set and the caller is on the main thread.
 */
package com.transsion.gamecore.statistics;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.ga.AthenaAnalytics;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.CoreChecker;
import com.transsion.gamecore.util.DeviceParams;

public class AthenaHelper {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AthenaHelper instance;

    /**
     * Stays empty until setSdkVersion runs, and is copied into every event as "ad_version".
     */
    private static String sdkVersion = "";

    public static void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public static DataBuild sendEvent(String event) {
        return new DataBuild(event);
    }

    /**
     * AthenaAnalytics is initialized only when CoreChecker reports running in core; otherwise the
     * singleton is created but initializes nothing.
     */
    private AthenaHelper() {
        if (CoreChecker.isInCore()) {
            Log.d("GCore_Info", "Init athena in core.");
            AthenaAnalytics.init(GameCoreInitializer.getApp(),
                    GameCoreInitializer.get().channel, 3622, false, false);
            AthenaAnalytics.getInstance(3622);
        }
    }

    static AthenaHelper getInstance() {
        if (instance == null) {
            synchronized (AthenaHelper.class) {
                if (instance == null) {
                    instance = new AthenaHelper();
                }
            }
        }
        return instance;
    }

    static void dispatchEvent(final AthenaHelper helper, final String event, final DataBuild build) {
        // The mask 1|8|16|32 equals 57 and covers uid, android_id, uuid and wlan0. For example,
        // flags 6 (app key and net) give 6 & 57 = 0 and run inline, while flags 16 give 16 and are
        // posted when on the main thread.
        boolean post = (build.flags & (1 | 8 | 16 | 32)) != 0;
        if (post && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GameCoreInitializer.get().executor.execute(new Runnable() {
                @Override
                public void run() {
                    helper.sendEventInternal(event, build);
                }
            });
        } else {
            helper.sendEventInternal(event, build);
        }
    }

    final void sendEventInternal(String event, DataBuild build) {
        // These puts come after the caller's values, so a caller value stored under "event" or
        // "ad_version" is overwritten.
        build.add("event", event);
        build.add("ad_version", sdkVersion);
        AccountInfo accountInfo = null;
        if ((build.flags & 2) != 0) {
            build.add("app_key", GameCoreInitializer.get().appKey);
        }
        if ((build.flags & 4) != 0) {
            build.add("net", NetStateSync.getNetGeneralName());
        }
        if ((build.flags & 8) != 0) {
            build.add("android_id", DeviceParams.androidId());
        }
        if ((build.flags & 32) != 0) {
            build.add("wlan0", DeviceParams.getWlanAndP2p0().wlan0);
        }
        if ((build.flags & 64) != 0) {
            build.add("sub_id", GameCoreInitializer.get().subId);
        }
        // The uuid flag is handled before the uid flag so one AccountHelper lookup can serve both.
        // The uid branch looks up again only if this one was skipped or returned null.
        if ((build.flags & 16) != 0) {
            accountInfo = AccountHelper.getAccountInfo();
            // Account fields are added only when the uid is non-empty, so an event may lack them
            // even though their flag was set.
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.uid)) {
                build.add("uuid", accountInfo.uid);
            }
        }
        if ((build.flags & 1) != 0) {
            if (accountInfo == null) {
                accountInfo = AccountHelper.getAccountInfo();
            }
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.uid)) {
                build.add("uid", accountInfo.uid);
            }
        }
        Bundle data = build.bundle;
        Log.d("AthenaLog", "sendEventInternal()-> TEST = " + false + " , Loggable = "
                + Log.isLoggable("AthenaLog", Log.DEBUG));
        if (Log.isLoggable("AthenaLog", Log.DEBUG)) {
            Log.d("AthenaLog", "sendEvent()-> eventName = " + event + " , trackData = " + data);
        }
        GameAnalytics.tracker(data);
    }

    public static class DataBuild {

        private final String eventName;

        /**
         * Caller values and enrichment fields share this Bundle, and it is passed to the tracker
         * as is.
         */
        private final Bundle bundle = new Bundle();

        /**
         * Bit set read by dispatchEvent and sendEventInternal: 1 uid, 2 app_key, 4 net, 8
         * android_id, 16 uuid, 32 wlan0, 64 sub_id.
         */
        private int flags;

        public DataBuild(String eventName) {
            this.eventName = eventName;
        }

        public DataBuild add(String key, boolean value) {
            bundle.putBoolean(key, value);
            return this;
        }

        public DataBuild add(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public DataBuild add(String key, long value) {
            bundle.putLong(key, value);
            return this;
        }

        public DataBuild add(String key, double value) {
            bundle.putDouble(key, value);
            return this;
        }

        public DataBuild add(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public DataBuild addAppKey() {
            flags |= 2;
            return this;
        }

        public DataBuild addNet() {
            flags |= 4;
            return this;
        }

        public DataBuild addUUID() {
            flags |= 16;
            return this;
        }

        public DataBuild addUId() {
            flags |= 1;
            return this;
        }

        public DataBuild addAndroidId() {
            flags |= 8;
            return this;
        }

        public DataBuild addWlan0() {
            flags |= 32;
            return this;
        }

        public DataBuild addSubId() {
            flags |= 64;
            return this;
        }

        public void submit() {
            AthenaHelper.dispatchEvent(getInstance(), eventName, this);
        }
    }
}
