package kd.fi.gl.reciprocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.AssistFilterEntry;
import kd.fi.bd.enums.OrmJoinType;
import kd.fi.bd.util.FlexDynamicOrmBuildHelper;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;

/** Reads account balances (gl_balance) to turn them into reciprocal amounts. */
public class TransBalToReciUtil {
    /**
     * The book's balance rows (account, assgrp, currency, beginfor, beginlocal) of every version of the account in
     * the period, in the currencies (all when null) and assist dimensions given; null without a period.
     */
    public DataSet queryValidateBalDataSet(DynamicObject account, List<AssistFilterEntry> assistFilters, Long periodId, Long[] currencyIds,
            AccountBookInfo book) {
        // Returns null, not an empty DataSet, so callers must check for null before reading.
        if (periodId == null) {
            return null;
        }
        // An account can have several versions, and balance rows may be booked on any of them, so
        // the filter takes every version id of the org.
        Set<Long> versionIds = GLServiceFactory.getService(IReciprocalService.class).queryVersionAcctIds(book.getOrgId(), account.getLong("id"));
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", book.getOrgId()));
        filters.add(new QFilter("booktype", "=", book.getBookTypeId()));
        filters.add(new QFilter("period", "=", periodId));
        filters.add(new QFilter("account", "in", versionIds));
        // Null means all currencies. An empty array still adds an "in" condition.
        if (currencyIds != null) {
            filters.add(new QFilter("currency", "in", Arrays.asList(currencyIds)));
        }
        if (assistFilters != null) {
            // Assist filters are built with a forced inner join, so the balance rows are
            // restricted to the given dimensions.
            filters.addAll(FlexDynamicOrmBuildHelper.build("gl_balance", assistFilters, OrmJoinType.FORCE_INNER, true).getFilters());
        }
        // Rows come sorted by assgrp, then currency, so the rows of one group and currency are
        // adjacent. The caller owns the DataSet and must close it.
        return QueryServiceHelper.queryDataSet(getClass().getName(), "gl_balance", "account, assgrp, currency, beginfor, beginlocal",
                filters.toArray(new QFilter[0]), "assgrp, currency");
    }
}
