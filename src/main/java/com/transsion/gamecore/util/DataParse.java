/*
 * Seals request payloads and opens response bodies for the servers. requestFormat serializes an
 * object to JSON, encrypts it and returns app key, IV and cipher text as Base64 strings in a
 * GcmEncryptResult map. responseFormat reverses this for the body that RetrofitHelper's converter
 * hands it. Both derive the cipher key from GameCoreInitializer's app key, so that must be set
 * before any request or response.
 */
package com.transsion.gamecore.util;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.GcmEncryptResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The servers' format: requests and responses are JSON {"iv", "data"} (requests also carry "app_key"),
 * "data" being the AES-256-GCM cipher text of the plain JSON, keyed by the SHA-256 of the app key.
 */
public class DataParse {
    private static final Gson GSON = new Gson();

    public static GcmEncryptResult requestFormat(Object data) {
        String appKey = GameCoreInitializer.get().appKey;
        // Without an app key no cipher key can be derived, so the caller gets null instead of a
        // request.
        if (TextUtils.isEmpty(appKey)) {
            GameSDKUtils.LOG.e("requestFormat()-> no app key");
            return null;
        }
        try {
            // A fresh random 12-byte IV for every request; it travels with the request so the
            // server can decrypt.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            // doFinal appends the 16-byte tag (128 bits, as set in cipher), so a 20-byte JSON
            // gives 36 bytes, 48 Base64 characters.
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, appKey, iv)
                    .doFinal(GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
            GcmEncryptResult result = new GcmEncryptResult();
            result.requestFormat.put("app_key", appKey);
            result.requestFormat.put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
            result.requestFormat.put("data", Base64.encodeToString(sealed, Base64.NO_WRAP));
            return result;
        } catch (GeneralSecurityException e) {
            GameSDKUtils.LOG.e(e);
            return null;
        }
    }

    public static String responseFormat(String body) throws IOException {
        try {
            JSONObject json = new JSONObject(body);
            // GCM checks the tag in doFinal, so altered data or a different app key throws
            // AEADBadTagException, a GeneralSecurityException.
            byte[] iv = Base64.decode(json.getString("iv"), Base64.NO_WRAP);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, GameCoreInitializer.get().appKey, iv)
                    .doFinal(Base64.decode(json.getString("data"), Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new IOException("can not open the response: " + e, e);
        }
    }

    private static Cipher cipher(int mode, String appKey, byte[] iv) throws GeneralSecurityException {
        // The 32-byte SHA-256 digest yields an AES-256 key whatever the app key's length.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
