// Stand-in for the host platform: a progress bar; while started, the host polls its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new ArrayList<>();
    private volatile boolean started;

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public List<ProgresssListener> getProgressListeners() {
        return listeners;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
