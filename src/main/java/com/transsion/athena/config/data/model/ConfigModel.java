package com.transsion.athena.config.data.model;

import android.content.Context;
import android.util.Log;

import athena.AthenaInfo;
import athena.FileContentReader;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/** Athena's global switches, kept in configDir/global.cfg (written with both on at the first start). */
public class ConfigModel {
    public static final String configDir = "athena_config";
    private static boolean primaryEnabled = true;
    private static boolean secondaryEnabled = true;

    public static void load(Context context) {
        File file = new File(context.getFilesDir() + File.separator + configDir, "global.cfg");
        try {
            if (file.exists()) {
                JSONObject jo = new JSONObject(new FileContentReader(file.getPath()).read());
                primaryEnabled = jo.optBoolean("primary", true);
                secondaryEnabled = jo.optBoolean("secondary", true);
            } else if (file.getParentFile().mkdirs() || file.getParentFile().exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(new JSONObject().put("primary", primaryEnabled)
                        .put("secondary", secondaryEnabled).toString().getBytes("UTF-8"));
                out.close();
            }
        } catch (Exception e) {
            AthenaInfo.logger.e(Log.getStackTraceString(e));
        }
    }

    public static boolean isPrimaryConfigEnabled() {
        return primaryEnabled;
    }

    public static boolean isSecondaryConfigEnabled() {
        return secondaryEnabled;
    }
}
