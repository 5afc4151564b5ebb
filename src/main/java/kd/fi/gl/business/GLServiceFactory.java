package kd.fi.gl.business;

import java.util.Map;

import kd.fi.gl.business.service.reciprocal.ReciprocalServiceImpl;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;

/** Gives the GL's services by their interface. */
public final class GLServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = Map.of(IReciprocalService.class, new ReciprocalServiceImpl());

    private GLServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
