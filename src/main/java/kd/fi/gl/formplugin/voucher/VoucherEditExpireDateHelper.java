package kd.fi.gl.formplugin.voucher;

import kd.bos.dataentity.entity.DynamicObject;

/** The entries' expiry dates follow the voucher's business date. */
final class VoucherEditExpireDateHelper {
    private VoucherEditExpireDateHelper() {
    }

    /** A new business date refreshes the expiry dates when an entry holds one. */
    static boolean isSyncUpdateWhenDateChanged(VoucherEditView view, String dateName) {
        // Only the business date counts, and only when some entry already has an expiry date; the
        // booked date never syncs.
        return "bizdate".equals(dateName) && view.getValueGetter().getVoucherEntries().stream().anyMatch(row -> row.get("expiredate") != null);
    }

    /** Sets each entry's expiry date to the business date. */
    static void refreshExpireDate(VoucherEditView view) {
        int row = 0;
        for (DynamicObject ignored : view.getValueGetter().getVoucherEntries()) {
            // Every row gets the date, even one that had none; row counts the entries in order.
            view.getVoucherEditModel().setValue("expiredate", view.getValueGetter().getBizDate(), row++);
        }
    }
}
