package kd.fi.gl.common;

/** Work handed to another thread; it runs there as it would on the caller's. */
public class Task implements Runnable {
    private final Runnable work;

    public Task(Runnable work) {
        this.work = work;
    }

    @Override
    public void run() {
        // Runs the work on whatever thread calls run.
        work.run();
    }
}
