package com.hisavana.mediation.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Hisavana SDK (not served here): init completes at once on the main thread (there is no
 * cloud config to fetch); its ads never fill.
 */
public class TAdManager {

    /**
     * Always reports cloud success (0, "ok") at once on the main thread; the real SDK fetches its
     * cloud config first.
     */
    public static void init(Context context, final AdConfigBuilder config) {
        if (config.debug) {
            Log.d("hisavana", "Init the Hisavana stand-in, the appid = " + config.appId + ", test device = " + config.testDevice);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.cloudCompleteListener != null) {
                    config.cloudCompleteListener.onCloudComplete(0, "ok");
                }
            }
        });
    }

    public interface OnCloudCompleteListener {
        void onCloudComplete(int code, String msg);
    }

    /** The config it builds is the builder itself. */
    public static class AdConfigBuilder {

        private String appId;
        private boolean testDevice;
        private boolean debug;
        private OnCloudCompleteListener cloudCompleteListener;

        public AdConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AdConfigBuilder testDevice(boolean testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        public AdConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public AdConfigBuilder setCloudCompleteListener(OnCloudCompleteListener listener) {
            this.cloudCompleteListener = listener;
            return this;
        }

        public AdConfigBuilder build() {
            return this;
        }
    }
}
