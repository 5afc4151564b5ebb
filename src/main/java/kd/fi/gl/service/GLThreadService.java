package kd.fi.gl.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the GL's page tasks in the background; they report progress through the distributed cache. */
public final class GLThreadService {
    /**
     * A new thread is made only when no idle one is free. Daemon threads do not keep the JVM
     * running.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "gl-page-task");
        thread.setDaemon(true);
        return thread;
    });

    private GLThreadService() {
    }

    /**
     * This returns at once. The task runs on a pool thread, and anything it throws does not reach
     * the caller.
     */
    public static void ayncPageLoadingTask(String name, Runnable task) {
        EXECUTOR.execute(task);
    }
}
