/*
 * Loads the reciprocal (accheck) account versions of an account table from bd_accountview and
 * groups them by master. Each master keeps its versions keyed by id, with their start and end
 * dates.
 */
package kd.fi.bd.business.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.interfaces.service.IAccountReciVersionService;
import kd.fi.bd.vo.AccCheckAccountInfo;
import kd.fi.gl.business.service.PeriodService;

/** Reads reciprocal account versions from bd_accountview: rows of one account share masterid. */
public class AccountReciVersionServiceImpl implements IAccountReciVersionService {
    @Override
    public Set<AccCheckAccountInfo> queryAccheckAccounts(long orgId, Long accountTableId, long periodId, Set<Long> masterIds) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("accounttable", "=", accountTableId));
        filters.add(new QFilter("accheck", "=", true));
        if (masterIds != null) {
            filters.add(new QFilter("masterid", "in", masterIds));
        }
        // With a period, only versions valid at its end date are kept: those started before it and
        // ending on or after it.
        if (periodId != 0L) {
            Date endDate = PeriodService.getEndDate(periodId);
            filters.add(new QFilter("startdate", "<", endDate));
            filters.add(new QFilter("enddate", ">=", endDate));
        }
        Map<Long, AccCheckAccountInfo> infos = new LinkedHashMap<>();
        // Ordering by masterid then id makes the LinkedHashMap and each version map keep that
        // order. For example, rows (master 5, id 11), (5, 12), (7, 20) give two infos: 5 with 11
        // and 12, then 7 with 20.
        try (DataSet versions = QueryServiceHelper.queryDataSet(getClass().getName(), "bd_accountview", "id, masterid, startdate, enddate",
                filters.toArray(new QFilter[0]), "masterid, id")) {
            for (Row row : versions) {
                infos.computeIfAbsent(row.getLong("masterid"), AccCheckAccountInfo::new).getVersionDateMap()
                        .put(row.getLong("id"), new Tuple<>((Date) row.get("startdate"), (Date) row.get("enddate")));
            }
        }
        return new LinkedHashSet<>(infos.values());
    }
}
