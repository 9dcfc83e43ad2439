/*
 * Process-wide singleton holding the listeners that ConfigDispatchTask notifies and removes.
 */
package com.transsion.gamead.adconfig;

import java.util.ArrayList;

/**
 * 云控数据分发器，作用是分发回调
 */
public class ConfigSync {
    /**
     * Null until the first addListener call.
     */
    ArrayList<ConfigListener> listeners;

    public static ConfigSync getInstance() {
        return ConfigSync.InstanceHolder.INSTANCE;
    }

    public synchronized void addListener(ConfigListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates by equals are skipped, so a listener is registered once until a dispatch
        // removes it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public @interface DataSource {
    }

    public @interface DataStrategy {
    }

    static class InstanceHolder {
        /**
         * Created on the first getInstance call, through holder class initialization.
         */
        static final ConfigSync INSTANCE = new ConfigSync();
    }

    public static abstract class ConfigListener {
        public @DataStrategy
        int dispatchMode = 1;

        /**
         * The constructor always overwrites the field's default of 1.
         */
        public ConfigListener(@DataStrategy int dispatchMode) {
            this.dispatchMode = dispatchMode;
        }

        public abstract void onConfigReceived(Object config);
    }
}
