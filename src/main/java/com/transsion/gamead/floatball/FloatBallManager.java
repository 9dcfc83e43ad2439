/*
 * Holds the latest float ball config delivered by ConfigSync to a mode 5 listener, which init
 * registers; config stays null until the first delivery.
 */
package com.transsion.gamead.floatball;

import android.app.Application;

import com.transsion.gamead.adconfig.ConfigSync;
import com.transsion.gamead.bean.FloatBallConfig;
import com.transsion.gamead.proguard.AdLog;

/** Receives the float ball config, first the cached one, then the server's (ConfigSync mode 5). */
public class FloatBallManager {
    private static final FloatBallManager INSTANCE = new FloatBallManager();
    /**
     * Volatile, so a config written by the listener is seen by other threads.
     */
    volatile FloatBallConfig config;

    public static FloatBallManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // Each init call registers another listener.
        ConfigSync.getInstance().addListener(new ConfigSync.ConfigListener(5) {
            @Override
            public void onConfigReceived(Object received) {
                AdLog.logDebug("GAD_Info", "Float ball config received, config = " + received);
                config = (FloatBallConfig) received;
            }
        });
    }
}
