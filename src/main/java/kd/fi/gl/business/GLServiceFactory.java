/*
 * Maps each of the two GL service interfaces to one implementation built when the class loads. All
 * callers share those instances, and a type with no entry yields null.
 */
package kd.fi.gl.business;

import java.util.Map;

import kd.fi.gl.business.service.reciprocal.ReciprocalServiceImpl;
import kd.fi.gl.business.service.voucher.journal.VoucherJournalServiceImpl;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.interfaces.service.voucher.journal.IVoucherJournalService;

/** Gives the GL's services by their interface. */
public final class GLServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = Map.of(IReciprocalService.class, new ReciprocalServiceImpl(),
            IVoucherJournalService.class, new VoucherJournalServiceImpl());

    private GLServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
