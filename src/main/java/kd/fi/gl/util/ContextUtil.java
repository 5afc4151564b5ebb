/*
 * Gives the id of the current request's user, as RequestContext reports it.
 */
package kd.fi.gl.util;

import kd.bos.context.RequestContext;

/** The request's context. */
public final class ContextUtil {
    private ContextUtil() {
    }

    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
