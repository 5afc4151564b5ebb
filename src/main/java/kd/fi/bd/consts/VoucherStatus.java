package kd.fi.bd.consts;

import kd.bos.dataentity.entity.DynamicObject;

/** Voucher bill statuses: A saved, B submitted, C audited, D invalid. */
public final class VoucherStatus {
    private VoucherStatus() {
    }

    /** A voucher can be changed while it is not audited, invalid or posted. */
    public static boolean canModify(DynamicObject voucher) {
        // Any status other than C or D, null included, counts as changeable unless the voucher is
        // posted.
        String status = voucher.getString("billstatus");
        return !"C".equals(status) && !"D".equals(status) && !voucher.getBoolean("ispost");
    }
}
