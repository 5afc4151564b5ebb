/*
 * Maps a service interface to one implementation built when the class loads, so all callers share
 * that instance; a type with no entry gives null.
 */
package kd.fi.bd.business;

import java.util.Map;

import kd.fi.bd.business.service.AccountReciVersionServiceImpl;
import kd.fi.bd.interfaces.service.IAccountReciVersionService;

/** Gives the base-data services the GL uses, by their interface. */
public final class BDGLServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = Map.of(IAccountReciVersionService.class, new AccountReciVersionServiceImpl());

    private BDGLServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
