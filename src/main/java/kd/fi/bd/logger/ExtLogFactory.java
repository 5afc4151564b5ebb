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
}
