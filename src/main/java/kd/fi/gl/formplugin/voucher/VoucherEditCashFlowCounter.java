package kd.fi.gl.formplugin.voucher;

/** A service of the voucher edit form (see VoucherEditServiceLoader); nothing here calls it yet. */
class VoucherEditCashFlowCounter {
    /**
     * The edit view this service works on, given when it is created.
     */
    private final VoucherEditView view;

    VoucherEditCashFlowCounter(VoucherEditView view) {
        this.view = view;
    }
}
