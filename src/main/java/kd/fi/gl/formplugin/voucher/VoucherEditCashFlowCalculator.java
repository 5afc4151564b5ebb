package kd.fi.gl.formplugin.voucher;

/** A service of the voucher edit form (see VoucherEditServiceLoader); nothing here calls it yet. */
class VoucherEditCashFlowCalculator {
    /**
     * The edit view this service works on, given when it is created.
     */
    private final VoucherEditView view;

    VoucherEditCashFlowCalculator(VoucherEditView view) {
        this.view = view;
    }
}
