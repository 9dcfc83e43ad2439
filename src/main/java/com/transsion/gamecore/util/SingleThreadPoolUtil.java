/*
 * Queues tasks on one worker thread named GameCore-Single, created on the first task, so tasks run
 * one at a time in submission order.
 */
package com.transsion.gamecore.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** One background thread that runs the SDK's tasks in order. */
public class SingleThreadPoolUtil {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GameCore-Single");
            // A daemon thread, so queued work never keeps the JVM alive at exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
