package kd.fi.gl.formplugin.voucher;

import kd.bos.entity.datamodel.IDataModel;

/** Reads a template voucher (gl_templatevoucher), whose entry is voucherentity. */
public class TemplateVoucherEditValueGetter extends VoucherEditValueGetter {
    public TemplateVoucherEditValueGetter(IDataModel model) {
        super(model);
    }

    /**
     * Every row read of the base getter uses this key.
     */
    @Override
    protected String entryKey() {
        return "voucherentity";
    }
}
