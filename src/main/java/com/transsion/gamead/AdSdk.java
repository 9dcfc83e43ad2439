package com.transsion.gamead;

import android.content.Context;
import android.util.Base64;

import com.transsion.gamead.proguard.AdCache;
import com.transsion.gamead.proguard.AnalyticsEvent;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import athena.AthenaInfo;

/** The SDK's shared helpers: ad unit ids, the float ad cache, events, the network type, config decryption. */
public class AdSdk {

    /** The reward ad unit id. */
    public static String getRewardUnitId() {
        return AdInitializer.get().rewardUnitId;
    }

    public static String getNativeUnitId() {
        return AdInitializer.get().nativeUnitId;
    }

    public static String getAppOpenUnitId() {
        return AdInitializer.get().appOpenUnitId;
    }

    public static AdCache getFloatAdCache() {
        return AdCache.getInstance();
    }

    public static AthenaInfo.NetworkType getNetworkType(Context context) {
        return AthenaInfo.getNetworkType(context);
    }

    /** Tracks an SDK event (the page or feature, its step, the step's result and a value). */
    public static void track(final String target, final String action, final String result, final String value) {
        // The instance initializer fills params before track runs. Null values are put as given.
        new AnalyticsEvent() {
            {
                params.putString("target", target);
                params.putString("action", action);
                params.putString("result", result);
                params.putString("value", value);
            }
        }.track();
    }

    /** Decrypts a local config's Base64 data, AES/CBC keyed by its key (as the SDK's other local configs). */
    public static byte[] decrypt(String data, String key) throws GeneralSecurityException {
        // The key's UTF-8 bytes must be 16, 24 or 32 long, or init throws InvalidKeyException.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is a fixed 16-byte constant, so the data must have been encrypted with the same
        // IV.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("qEH4*@wYVD$ju0PN".getBytes(StandardCharsets.UTF_8)));
        // Malformed Base64 throws an unchecked IllegalArgumentException, not a
        // GeneralSecurityException. A wrong key usually ends in BadPaddingException.
        return cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
    }
}
