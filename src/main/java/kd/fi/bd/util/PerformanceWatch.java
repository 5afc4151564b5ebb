/*
 * Times one step at a time. start records the step and the clock; stop logs the elapsed
 * milliseconds, only when enabled, through a logger prefixed with the watch's name. Call start
 * before stop; a new start replaces the step.
 */
package kd.fi.bd.util;

import kd.bos.logging.Log;
import kd.fi.bd.logger.ExtLogFactory;

/** Times a step and logs how long it took, when enabled. */
public class PerformanceWatch {
    private final Log log;
    private final boolean enabled;
    private String step;
    private long startedAt;

    public PerformanceWatch(Class<?> owner, String name, boolean enabled) {
        this.log = ExtLogFactory.getLog(owner, name + " ");
        this.enabled = enabled;
    }

    public void start(String step) {
        this.step = step;
        this.startedAt = System.currentTimeMillis();
    }

    public void stop() {
        if (enabled) {
            log.info("{} took {} ms", step, System.currentTimeMillis() - startedAt);
        }
    }
}
