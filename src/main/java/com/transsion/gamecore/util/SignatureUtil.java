/*
 * Reads the app's own package info with its signatures and hashes the first signature's bytes with
 * SHA-256, hex-encoded by MD5Utils.toHex into 64 characters. Any failure, such as an unknown
 * package, is logged and yields null, as does a package without signatures, so callers must handle
 * null.
 */
package com.transsion.gamecore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class SignatureUtil {

    /** Lower-case hex SHA-256 of the app's first signing certificate, null when it can't be read. */
    public static String getSignatureSha256(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return MD5Utils.toHex(MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            GameSDKUtils.LOG.e(e);
            return null;
        }
    }
}
