/*
 * Keeps each id's values as one JSON object in a file under filesDir/mmkv and rewrites that whole
 * file on every write, unlike MMKV, which memory-maps its files and appends changes.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for MMKV (served, but native code that can't load off a device): a key-value store kept as
 * one JSON file per id under filesDir/mmkv, AES-encrypted with the crypt key when one is given.
 */
public class MMKV {

    public static final int SINGLE_PROCESS_MODE = 1;

    private static File rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final SecretKeySpec key;
    private JSONObject data = new JSONObject();

    /**
     * Returns nothing and loads no native library in this stub, unlike MMKV.initialize, which
     * returns the root directory.
     */
    public static void initialize(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv");
        rootDir.mkdirs();
    }

    /**
     * The mode argument is ignored here, so MMKV's multi-process mode has no effect.
     */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV kv = instances.get(mmapID);
        if (kv == null) {
            kv = new MMKV(new File(rootDir, mmapID), cryptKey);
            instances.put(mmapID, kv);
        }
        return kv;
    }

    private MMKV(File file, String cryptKey) {
        this.file = file;
        SecretKeySpec spec = null;
        try {
            if (cryptKey != null) {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(cryptKey.getBytes(StandardCharsets.UTF_8));
                spec = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
            }
            if (file.exists()) {
                byte[] bytes = new byte[(int) file.length()];
                try (FileInputStream in = new FileInputStream(file)) {
                    int n = 0;
                    while (n < bytes.length) {
                        n += in.read(bytes, n, bytes.length - n);
                    }
                }
                if (spec != null) {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(bytes, 0, 16));
                    bytes = cipher.doFinal(bytes, 16, bytes.length - 16);
                }
                data = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.e("MMKV", "load " + file + " failed, starting empty", e);
        }
        this.key = spec;
    }

    private boolean save() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = data.toString().getBytes(StandardCharsets.UTF_8);
            if (key != null) {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                out.write(iv);
                bytes = cipher.doFinal(bytes);
            }
            out.write(bytes);
            return true;
        } catch (Exception e) {
            Log.e("MMKV", "save " + file + " failed", e);
            return false;
        }
    }

    private synchronized boolean put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            return false;
        }
        return save();
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        return data.optBoolean(key, defValue);
    }

    public synchronized String getString(String key, String defValue) {
        return data.has(key) && !data.isNull(key) ? data.optString(key) : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        return data.optInt(key, defValue);
    }

    public synchronized void removeValueForKey(String key) {
        data.remove(key);
        save();
    }
}
