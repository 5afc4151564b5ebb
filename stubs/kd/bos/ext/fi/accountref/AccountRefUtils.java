// Stand-in for the host platform: the account table an org's book uses in a period: the table of its last change (gl_book_version) from that period on, else the old table of its first later change, else the book's.
package kd.bos.ext.fi.accountref;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class AccountRefUtils {
    public static long getCurPeriodAccountTableId(Long orgId, Long bookTypeId, Long periodId) {
        try (DataSet versions = Query.select("gl_book_version", "enableperiod, oldaccttab, accounttable",
                new QFilter[] {new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId)}, "enableperiod")) {
            long tableId = 0L;
            for (Row version : versions) {
                if (version.getLong("enableperiod") <= periodId) {
                    tableId = version.getLong("accounttable");
                } else if (tableId == 0L) {
                    return version.getLong("oldaccttab");
                }
            }
            if (tableId != 0L) {
                return tableId;
            }
        }
        DynamicObject book = Query.selectOne("gl_accountbook", "accounttable", new QFilter[] {new QFilter("org", "=", orgId), new QFilter("bookstype", "=", bookTypeId)});
        return book == null ? 0L : book.getLong("accounttable");
    }
}
