package kd.fi.gl.util;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.business.service.PeriodService;

/** Accounts (bd_accountview) and their versions. */
public final class AccountUtils {
    private AccountUtils() {
    }

    /** The ids of the account table's versions valid at the period's end that pass the filter; leafOnly keeps leaf accounts. */
    public static Set<Long> getAccountIdSet(long orgId, long accountTableId, long periodId, boolean leafOnly, QFilter filter) {
        Date endDate = PeriodService.getEndDate(periodId);
        // A version is valid when it started before the period end and ends on or after it. The
        // given filter is added to this.
        QFilter valid = new QFilter("accounttable", "=", accountTableId).and("startdate", "<", endDate).and("enddate", ">=", endDate).and(filter);
        if (leafOnly) {
            valid.and("isleaf", "=", true);
        }
        // A LinkedHashSet keeps the ids in the query's id order.
        Set<Long> ids = new LinkedHashSet<>();
        // The DataSet is closed once read.
        try (DataSet accounts = QueryServiceHelper.queryDataSet(AccountUtils.class.getName(), "bd_accountview", "id", valid.toArray(), "id")) {
            accounts.forEach(row -> ids.add(row.getLong("id")));
        }
        return ids;
    }
}
