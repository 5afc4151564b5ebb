package kd.fi.gl.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;

/** The base of the gl_initacccurrent operations that the list and the end-init dialog run for an org and book type. */
public abstract class AbstractReciprocalInitOp extends AbstractOperationServicePlugIn {
    /**
     * Looked up once per plugin instance, when the instance is made.
     */
    protected final IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);

    /** The option variable org. */
    protected long orgId() {
        // Long.parseLong throws NumberFormatException when the variable is missing or not a
        // number, failing the operation.
        return Long.parseLong(getOption().getVariableValue("org"));
    }

    /** The option variable bookstype: the book type. */
    protected long bookTypeId() {
        return Long.parseLong(getOption().getVariableValue("bookstype"));
    }
}
