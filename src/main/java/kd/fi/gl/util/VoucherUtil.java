package kd.fi.gl.util;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/** Vouchers (gl_voucher). */
public final class VoucherUtil {
    private VoucherUtil() {
    }

    /** Opens the voucher to view, in a new tab. */
    public static void hyperVoucher(long voucherId, IFormView view) {
        view.showForm(voucherParameter(voucherId));
    }

    /** Opens the voucher to view, in a new tab, in the org's context. */
    public static void hyperVoucher(long orgId, long voucherId, IFormView view) {
        BillShowParameter parameter = voucherParameter(voucherId);
        // The voucher form receives the org as the custom parameter "org".
        parameter.setCustomParam("org", orgId);
        view.showForm(parameter);
    }

    private static BillShowParameter voucherParameter(long voucherId) {
        // The voucher opens in view status, not for editing.
        BillShowParameter parameter = new BillShowParameter(OperationStatus.VIEW, voucherId);
        parameter.setFormId("gl_voucher");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return parameter;
    }
}
