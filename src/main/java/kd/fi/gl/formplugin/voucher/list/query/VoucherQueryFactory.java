package kd.fi.gl.formplugin.voucher.list.query;

import kd.bos.entity.list.IQuery;
import kd.fi.gl.formplugin.voucher.VoucherIdQuery;
import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;

/** The query that reads the voucher list's rows. */
public final class VoucherQueryFactory {
    private VoucherQueryFactory() {
    }

    /** Vouchers are paged by their ids, whatever is asked. */
    public static IQuery getVoucherQuery(VoucherListContext ctx) {
        // Only the page number is passed on. The query type and the other fields do not change the
        // query.
        return new VoucherIdQuery(ctx.getPageNumber());
    }
}
