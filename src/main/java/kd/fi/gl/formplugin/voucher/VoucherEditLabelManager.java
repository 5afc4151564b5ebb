package kd.fi.gl.formplugin.voucher;

import kd.bos.form.IFormView;

/** A part of the voucher edit form that the view creates; nothing here calls it yet. */
class VoucherEditLabelManager {
    /**
     * The form view this part is created with.
     */
    private final IFormView owner;

    VoucherEditLabelManager(IFormView owner) {
        this.owner = owner;
    }
}
