// Stand-in for the host platform: a logger; information goes nowhere here.
package kd.bos.logging;

public interface Log {
    void error(Throwable e);

    default void info(String format, Object... args) {
    }
}
