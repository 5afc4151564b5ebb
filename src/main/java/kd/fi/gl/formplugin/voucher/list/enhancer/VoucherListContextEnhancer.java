package kd.fi.gl.formplugin.voucher.list.enhancer;

import kd.fi.gl.formplugin.voucher.list.ctx.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.enums.QueryType;

/** Fits the context to what is asked: an export or a select-all reads every row, not a page. */
public final class VoucherListContextEnhancer {
    private VoucherListContextEnhancer() {
    }

    public static void enhance(QueryType type, VoucherListContext ctx) {
        // Start 0 and limit 0 mean no paging; PageUtil also gives page 1 for limit 0. Other types
        // keep their page.
        if (type == QueryType.EXPORT || type == QueryType.SELECT_ALL) {
            ctx.getQueryBuilder().setStart(0);
            ctx.getQueryBuilder().setLimit(0);
            ctx.setPageNumber(1);
        }
    }
}
