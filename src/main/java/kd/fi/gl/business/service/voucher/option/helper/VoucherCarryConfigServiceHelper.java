package kd.fi.gl.business.service.voucher.option.helper;

import kd.fi.gl.util.GLUtil;

/** Whether a new entry row carries a field's value from the row above: the org's GL parameter carry.&lt;field&gt;. */
public final class VoucherCarryConfigServiceHelper {
    private VoucherCarryConfigServiceHelper() {
    }

    /**
     * The org's parameter carry.<field>, for example carry.account; userId is not read.
     */
    public static boolean isCarry(long orgId, long userId, String entryField) {
        return (Boolean) GLUtil.getSystemParam("carry." + entryField, orgId);
    }
}
