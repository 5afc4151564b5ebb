/*
 * Loads one accounting book's settings from gl_accountbook in a single query at construction and
 * keeps them as a snapshot. Getters only read fields, so later changes to the book are not seen.
 */
package kd.fi.gl.accsys;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** One accounting book (gl_accountbook) as it is when loaded; org and book type are 0 when there is no such book. */
public class AccountBookInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Long id;
    private long orgId;
    private long bookTypeId;
    /**
     * This is a Long but is set only from getLong, so it is null only when no book was found.
     */
    private Long accountTableId;
    private long periodTypeId;
    private long startPeriodId;
    private long curPeriodId;
    private Long baseCurrencyId;
    private String enable;

    public AccountBookInfo(Long bookId) {
        // The id is kept even when no book exists, so getId does not show whether the book was
        // found.
        this.id = bookId;
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook",
                "org, bookstype, accounttable, periodtype, startperiod, curperiod, basecurrency, enable", new QFilter("id", "=", bookId).toArray());
        // When no row matches, the primitive ids stay 0 and accountTableId, baseCurrencyId and
        // enable stay null. getOrgId() == 0 therefore marks a missing book.
        if (book != null) {
            orgId = book.getLong("org");
            bookTypeId = book.getLong("bookstype");
            accountTableId = book.getLong("accounttable");
            periodTypeId = book.getLong("periodtype");
            startPeriodId = book.getLong("startperiod");
            curPeriodId = book.getLong("curperiod");
            baseCurrencyId = book.getLong("basecurrency");
            enable = book.getString("enable");
        }
    }

    public Long getId() {
        return id;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public Long getAccountTableId() {
        return accountTableId;
    }

    public long getPeriodTypeId() {
        return periodTypeId;
    }

    public long getStartPeriodId() {
        return startPeriodId;
    }

    public long getCurPeriodId() {
        return curPeriodId;
    }

    public Long getBaseCurrencyId() {
        return baseCurrencyId;
    }

    /** "1" for an enabled book, "0" for a disabled one. */
    public String getEnable() {
        return enable;
    }
}
