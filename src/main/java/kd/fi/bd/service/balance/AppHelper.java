package kd.fi.bd.service.balance;

/** The application's settings. */
public final class AppHelper {
    private AppHelper() {
    }

    /** A system property, or the default. */
    public static String getSystemProperty(String key, String defaultValue) {
        // A JVM system property. The default applies when the key is unset.
        return System.getProperty(key, defaultValue);
    }
}
