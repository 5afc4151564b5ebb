package kd.fi.bd.service.balance;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Queries of voucher headers (gl_voucher). */
public final class VoucherQueryUtils {
    private VoucherQueryUtils() {
    }

    /** The vouchers that pass the filters, in the order given (none: unordered); top -1 for all. */
    public static DataSet queryDataSet(String selectFields, QFilter[] filters, String orderBy, int top) {
        DataSet vouchers = QueryServiceHelper.queryDataSet(VoucherQueryUtils.class.getName(), "gl_voucher", selectFields, filters, orderBy);
        // Any negative top returns every row, not only -1. Otherwise at most top rows are
        // returned.
        return top < 0 ? vouchers : vouchers.top(top);
    }
}
