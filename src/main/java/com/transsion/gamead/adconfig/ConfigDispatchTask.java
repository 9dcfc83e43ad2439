/*
 * Delivers one config object to ConfigSync listeners according to the dispatch type and each
 * listener's mode, then removes the listeners that are done. Type 100 reaches modes 1 and 5 but
 * removes only mode 1; any other type reaches modes 4 and 5 and removes both. A mode-5 listener
 * therefore gets both the stored config and the fresh config.
 */
package com.transsion.gamead.adconfig;

import java.util.ArrayList;

class ConfigDispatchTask implements Runnable {
    final ConfigSync configSync;
    final int dispatchType;
    final Object config;

    ConfigDispatchTask(ConfigSync configSync, int dispatchType, Object config) {
        this.configSync = configSync;
        this.dispatchType = dispatchType;
        this.config = config;
    }

    @Override
    public void run() {
        if (configSync.listeners != null) {
            ArrayList<ConfigSync.ConfigListener> onceListeners = new ArrayList<>();
            for (ConfigSync.ConfigListener listener : configSync.listeners) {
                if (dispatchType == 100) {
                    if (listener.dispatchMode == 1) {
                        listener.onConfigReceived(config);
                        onceListeners.add(listener);
                    } else if (listener.dispatchMode == 5) {
                        listener.onConfigReceived(config);
                    }
                } else {
                    if (listener.dispatchMode == 4 || listener.dispatchMode == 5) {
                        listener.onConfigReceived(config);
                        onceListeners.add(listener);
                    }
                }
            }
            // Removal waits until after the loop, because removing during the for-each would throw
            // ConcurrentModificationException.
            if (!onceListeners.isEmpty()) {
                configSync.listeners.removeAll(onceListeners);
            }
        }
    }
}
