/*
 * Hands out platform loggers, optionally wrapped so that each info message starts with a prefix.
 */
package kd.fi.bd.logger;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Loggers of the finance applications. */
public final class ExtLogFactory {
    private ExtLogFactory() {
    }

    public static Log getLog(Class<?> owner) {
        return LogFactory.getLog(owner);
    }

    /** A logger whose messages start with the prefix. */
    public static Log getLog(Class<?> owner, String prefix) {
        Log log = LogFactory.getLog(owner);
        return new Log() {
            @Override
            public void error(Throwable e) {
                log.error(e);
            }

            @Override
            public void info(String format, Object... args) {
                // The prefix joins the format pattern, not the output, so any placeholders in it
                // are filled too: prefix "Load " with "{} ms" gives "Load {} ms".
                log.info(prefix + format, args);
            }
        };
    }
}
