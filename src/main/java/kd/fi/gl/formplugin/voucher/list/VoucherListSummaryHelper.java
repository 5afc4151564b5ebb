package kd.fi.gl.formplugin.voucher.list;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.voucher.count.VoucherCountHelper;

/** The voucher list's totals, read straight from the entry rows. */
public final class VoucherListSummaryHelper {
    /**
     * The order here is the order of the totals and of the results returned.
     */
    private static final String[] AMOUNTS = {"entries.debitlocal", "entries.creditlocal"};

    private VoucherListSummaryHelper() {
    }

    /**
     * The local debit and credit totals of the entry rows under the builder's filters (the common-assist filters are
     * already among them, so the table adds none); empty when the filters need other tables, for the list's own summary.
     */
    public static Optional<List<SummaryResult>> getSummaryResult(QueryBuilder queryBuilder, ComAssistTable comAssistTable) {
        // Empty tells the caller to total the list by its own means. Rows are read straight only
        // when the filters allow it.
        if (!VoucherCountHelper.checkFilterOptEnable(queryBuilder.getFilters())) {
            return Optional.empty();
        }
        List<QFilter> filters = VoucherCountHelper.optimizeVoucherFilters(queryBuilder.getFilters());
        BigDecimal[] totals = {BigDecimal.ZERO, BigDecimal.ZERO};
        // Both amounts are read in one pass, as the select "entries.debitlocal,
        // entries.creditlocal".
        for (DynamicObject row : QueryServiceHelper.query(queryBuilder.getEntityType().getName(), String.join(", ", AMOUNTS),
                filters.toArray(new QFilter[0]))) {
            for (int i = 0; i < AMOUNTS.length; i++) {
                BigDecimal amount = row.getBigDecimal(AMOUNTS[i]);
                // A null amount adds nothing. With no rows at all, both totals come back as 0.
                totals[i] = amount == null ? totals[i] : totals[i].add(amount);
            }
        }
        List<SummaryResult> results = new ArrayList<>();
        for (int i = 0; i < AMOUNTS.length; i++) {
            results.add(new SummaryResult(AMOUNTS[i], totals[i]));
        }
        return Optional.of(results);
    }
}
