// Stand-in for the host platform: returns the given text, formatted with its arguments when there are any.
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * resId and project are ignored in this stub, unlike the host, which looks the text up by its
     * resource id.
     */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
