// Stand-in for the host platform: string checks.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String join(String[] parts, String separator) {
        return String.join(separator, parts);
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }
}
