package kd.fi.gl.formplugin.voucher;

import kd.bos.form.IPageCache;

/** A part of the voucher edit form that the view creates; nothing here calls it yet. */
class VoucherEditControlStateRecoder {
    /**
     * The page cache this part is created with.
     */
    private final IPageCache owner;

    VoucherEditControlStateRecoder(IPageCache owner) {
        this.owner = owner;
    }
}
