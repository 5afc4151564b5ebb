// Stand-in for the host platform: who is working; the current user's id is the setting kd.user (1 when unset).
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return Long.getLong("kd.user", 1L);
    }

    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }
}
