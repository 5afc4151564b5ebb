// Stand-in for the host platform: loggers write errors to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return e -> System.err.println(type.getName() + ": " + e);
    }
}
