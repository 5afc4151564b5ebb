package kd.fi.gl.formplugin.voucher;

/** A part of the voucher edit form that the view creates; nothing here calls it yet. */
class VoucherEditSummry {
    /**
     * The edit view this part is created with.
     */
    private final VoucherEditView owner;

    VoucherEditSummry(VoucherEditView owner) {
        this.owner = owner;
    }
}
