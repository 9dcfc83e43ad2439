/*
 * Holds one shared logger, tagged GameSDK, that the SDK's classes log errors through.
 */
package com.transsion.gamecore.util;

import com.transsion.core.log.ObjectLogUtils;

public class GameSDKUtils {
    public static final ObjectLogUtils LOG = new ObjectLogUtils.Builder().setGlobalTag("GameSDK").create();
}
