/*
 * Returns the channel stored in encrypted preferences under "sp.key.channel", caching it in memory
 * once a non-empty value is read. getChannel() returns the stored value as is, which may be null,
 * so GameCoreInitializer can fall back to the manifest. getChannel(TrackerChannel) instead falls
 * back to the initializer's current channel. All reads are synchronized on the class.
 */
package com.transsion.gamecore.apihelper;

import android.text.TextUtils;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.util.EncryptSP;
import com.transsion.gamecore.util.GameSDKUtils;

public class ChannelHelper {
    private static final boolean DEBUG = false;
    private static final String TAG = "ChannelHelper";
    private static String cacheChannel;
    private static final String SP_KEY_CHANNEL = "sp.key.channel";

    public static String getChannel() {
        return readCacheChannel();
    }

    private static String getDefaultChannel() {
        return GameCoreInitializer.get().channel;
    }

    private static void lockSafeCheck() {
        // Throws when the calling thread already holds the class lock, that is, when called from
        // inside one of the synchronized methods here.
        if (Thread.holdsLock(ChannelHelper.class)) {
            throw new IllegalStateException("即将进入堆栈溢出啦");
        }
    }

    private static synchronized String readCacheChannel() {
        // An empty cache is re-read from preferences on each call, so a missing value is never
        // cached and a later stored value is picked up.
        if (TextUtils.isEmpty(cacheChannel)) {
            cacheChannel = EncryptSP.getString(SP_KEY_CHANNEL, null);
        }
        return cacheChannel;
    }

    private static synchronized String readOrCreateChannel(TrackerChannel tracker) {
        String channel = readCacheChannel();
        if (TextUtils.isEmpty(channel)) {
            // Nothing stored: use GameCoreInitializer's channel, which requires init() to have
            // run.
            channel = getDefaultChannel();
        } else {
            GameSDKUtils.LOG.i("Get Channel from storage is " + channel);
        }
        return channel;
    }

    private static String readOrCreateChannelSafely(TrackerChannel tracker) {
        lockSafeCheck();
        return readOrCreateChannel(tracker);
    }


    public static String getChannel(TrackerChannel tracker) {
        return readOrCreateChannelSafely(tracker);
    }

}
