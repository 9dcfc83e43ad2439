/*
 * Loads a text asset into a String.
 */
package com.dalvilix.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

    /**
     * 读取assets中的文本文件（UTF-8），读取失败时返回null
     */
    public static String readFileFromAssets(Context context, String fileName) {
        // try-with-resources closes the asset stream whether reading succeeds or fails.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The whole content is buffered before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads is still decoded correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("AssetsUtil", "readFileFromAssets---" + fileName + ":", e);
            return null;
        }
    }
}
