package kd.fi.gl.wrap;

import kd.bos.dataentity.entity.DynamicObject;

/** A data object held for processing. */
public abstract class DynWrapper {
    private final DynamicObject dyn;

    protected DynWrapper(DynamicObject dyn) {
        // The object itself is held, not a copy, so changes made through getDyn reach it.
        this.dyn = dyn;
    }

    public DynamicObject getDyn() {
        return dyn;
    }
}
