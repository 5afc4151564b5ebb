package kd.fi.gl.formplugin.voucher.service;

import kd.fi.gl.formplugin.voucher.VoucherEditView;

/** A service of the voucher edit form (see VoucherEditServiceLoader); nothing here calls it yet. */
public class VoucherEditUserRequestLogger {
    /**
     * Set once in the constructor and never replaced.
     */
    private final VoucherEditView view;

    public VoucherEditUserRequestLogger(VoucherEditView view) {
        this.view = view;
    }
}
