package kd.fi.gl.accountref.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;

/** A book's account tables: gl_book_version says from which period it uses a new table instead of an old one. */
public final class BalanceTransferUtils {
    private BalanceTransferUtils() {
    }

    /** Whether the book has changed its account table. */
    public static boolean isAccountTableVersion(long orgId, long bookTypeId) {
        // True when any version row exists for the org and book type.
        return QueryServiceHelper.exists("gl_book_version", new QFilter[] {new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId)});
    }

    /** Every account table the book has used: its current one first, then those of its table changes. */
    public static Set<Long> queryAccountTableIds(Long orgId, Long bookTypeId) {
        Set<Long> tableIds = new LinkedHashSet<>();
        AccountBookInfo book = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        // With no book, the result is an empty set.
        if (book == null) {
            return tableIds;
        }
        // The current table comes first, then each change's old and new table in enableperiod
        // order. Repeats drop out. For example, current 3 with changes 1 to 2 and 2 to 3 gives 3,
        // 1, 2.
        tableIds.add(book.getAccountTableId());
        try (DataSet versions = QueryServiceHelper.queryDataSet(BalanceTransferUtils.class.getName(), "gl_book_version", "oldaccttab, accounttable",
                new QFilter[] {new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId)}, "enableperiod")) {
            for (Row row : versions) {
                tableIds.add(row.getLong("oldaccttab"));
                tableIds.add(row.getLong("accounttable"));
            }
        }
        return tableIds;
    }
}
