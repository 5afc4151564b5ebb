package kd.fi.gl.business.vo.voucher.wrap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.wrap.DynWrapper;

/** A voucher entry row held for processing. */
public class DynamicEntryWrap extends DynWrapper {
    /**
     * Takes one row of the voucher's entry.
     */
    public DynamicEntryWrap(DynamicObject entryRow) {
        super(entryRow);
    }
}
