/*
 * Passes runnables to the main thread through one lazily created Handler on the main looper.
 */
package com.transsion.gamead.proguard;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    public static void post(final Runnable runnable) {

        MainHandlerHolder.handler.post(runnable);
    }
    /**
     * Runs inline when called on the main thread, so the task has finished on return; otherwise it
     * only queues it.
     */
    public static void runOnMainThread(final Runnable runnable) {
        final boolean mainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        if (mainThread) {
            runnable.run();
        } else {
            MainHandlerHolder.handler.post(runnable);
        }
    }

    /**
     * The holder defers building the handler, and starting a BackgroundHandlerThread, until post
     * or runOnMainThread first touches it.
     */
    private static class MainHandlerHolder {
        private final static Handler handler = new Handler(Looper.getMainLooper());

        static {
            new BackgroundHandlerThread();
        }
    }
}
