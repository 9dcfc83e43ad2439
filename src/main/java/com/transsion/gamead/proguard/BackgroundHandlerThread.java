/*
 * Starts a named HandlerThread on construction, at background priority on devices with two or
 * fewer available cores and default priority otherwise.
 */
package com.transsion.gamead.proguard;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundHandlerThread {

    public final HandlerThread thread;

    public BackgroundHandlerThread() {
        final boolean lowCore = isLowCpu();
        int threadPriority = Process.THREAD_PRIORITY_DEFAULT;
        if (lowCore) {
            threadPriority = Process.THREAD_PRIORITY_BACKGROUND;
        }
        thread = new HandlerThread("SingletonHandlerThread", threadPriority);
        thread.start();
        new Handler(thread.getLooper());
    }

    /**
     * Checked on each construction; for example 2 cores gives true and 4 gives false.
     */
    private static boolean isLowCpu() {
        final int availableProcessors = Runtime.getRuntime().availableProcessors();
        return availableProcessors <= 2;
    }
}
