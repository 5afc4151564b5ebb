// Stand-in for the host platform: runs background tasks on a real executor.
package kd.bos.ext.fi.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadService {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "gl-task");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable task, TaskType type) {
        EXECUTOR.execute(task);
    }
}
