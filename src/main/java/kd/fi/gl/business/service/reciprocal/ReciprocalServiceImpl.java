/*
 * Answers reciprocal-account questions for a book: which accounts still need initialisation ended,
 * which have ended it and by which period, and their current-account rows. Init states in
 * gl_reci_init_state are kept per org, book type, account table and account. Versions of one
 * account share masterid, and several methods widen an account to all versions of its master.
 */
package kd.fi.gl.business.service.reciprocal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.IAccountReciVersionService;
import kd.fi.bd.vo.AccCheckAccountInfo;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.vo.AcccuQueryParam;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;

/** Reads reciprocal initialisation from gl_reci_init_state and account versions from bd_accountview. */
public class ReciprocalServiceImpl implements IReciprocalService {
    private static final String INIT_STATE = "gl_reci_init_state";

    /**
     * Versions valid at the book's current period are grouped by master. A master is a candidate,
     * with all its versions, only if none of them has ended initialisation. The left join keeps
     * each candidate, with endinitperiod null where it has no state.
     */
    @Override
    public DataSet queryNeedEndInitByBookInfo(AccountBookInfo book, Long accountTableId, Set<Long> accountIds, boolean excludeTableRef) {
        Set<AccCheckAccountInfo> infos = BDGLServiceFactory.getService(IAccountReciVersionService.class)
                .queryAccheckAccounts(book.getOrgId(), accountTableId, book.getCurPeriodId(), null);
        Set<Long> candidates = new HashSet<>();
        for (AccCheckAccountInfo info : infos) {
            // Each info holds at least one version, since it is made from a row. Any version id
            // serves here, because existsEndInitState widens it to the whole master.
            if (!existsEndInitState(book.getOrgId(), book.getBookTypeId(), info.getAccountIds().iterator().next())) {
                candidates.addAll(info.getAccountIds());
            }
        }
        if (accountIds != null) {
            candidates.retainAll(accountIds);
        }
        // Drops accounts that ended initialisation under another account table of the same book.
        if (excludeTableRef) {
            candidates.removeAll(queryAccountTableRefIds(book.getOrgId(), book.getBookTypeId(), accountTableId, candidates));
        }
        DataSet accounts = QueryServiceHelper.queryDataSet(getClass().getName(), "bd_accountview", "id",
                new QFilter("id", "in", candidates).toArray(), "number, id");
        DataSet states = QueryServiceHelper.queryDataSet(getClass().getName(), INIT_STATE, "account, endinitperiod",
                initStateFilters(book.getOrgId(), book.getBookTypeId(), new QFilter("account", "in", candidates)), null);
        return accounts.join(states, JoinType.LEFT).on("id", "account").select(new String[] {"id", "endinitperiod"}).finish();
    }

    @Override
    public Set<Long> queryAccountTableRefIds(long orgId, long bookTypeId, Long accountTableId, Set<Long> acctIds) {
        // Finds accounts that ended initialisation under any table other than the given one;
        // acctIds null means all accounts.
        QFilter filter = new QFilter("accounttable", "<>", accountTableId).and("isendinit", "=", true);
        if (acctIds != null) {
            filter.and("account", "in", acctIds);
        }
        return accountsOf(initStateFilters(orgId, bookTypeId, filter));
    }

    @Override
    public boolean existsEndInitState(long orgId, long bookTypeId, long accountId) {
        // Returns true when any version of the account's master has an ended state for the org and
        // book type, not only the given id.
        return QueryServiceHelper.exists(INIT_STATE, initStateFilters(orgId, bookTypeId,
                new QFilter("account", "in", queryVersionAcctIds(orgId, accountId)).and("isendinit", "=", true)));
    }

    @Override
    public Set<Long> queryVersionAcctIds(long orgId, Long accountId) {
        // Returns all ids sharing the account's masterid, in id order and including the account
        // itself; the set is empty when the account does not exist.
        DynamicObject account = QueryServiceHelper.queryOne("bd_accountview", "masterid", new QFilter("id", "=", accountId).toArray());
        Set<Long> ids = new LinkedHashSet<>();
        if (account != null) {
            try (DataSet versions = QueryServiceHelper.queryDataSet(getClass().getName(), "bd_accountview", "id",
                    new QFilter("masterid", "=", account.getLong("masterid")).toArray(), "id")) {
                versions.forEach(row -> ids.add(row.getLong("id")));
            }
        }
        return ids;
    }

    @Override
    public List<AcccuSegParam> getAcccuQueryParams(Long periodId, Set<AccCheckAccountInfo> infos) {
        Date endDate = PeriodService.getEndDate(periodId);
        List<AcccuSegParam> params = new ArrayList<>();
        for (AccCheckAccountInfo info : infos) {
            Set<Long> valid = new LinkedHashSet<>();
            info.getVersionDateMap().forEach((id, dates) -> {
                // A version counts when it starts strictly before the period end and ends on or
                // after it. One starting on the period's last day is left out; one ending on it is
                // kept. A missing period keeps nothing.
                if (endDate != null && dates.item1.compareTo(endDate) < 0 && dates.item2.compareTo(endDate) >= 0) {
                    valid.add(id);
                }
            });
            // Masters with no valid version give no param, so the list can be shorter than infos.
            if (!valid.isEmpty()) {
                params.add(new AcccuSegParam(valid));
            }
        }
        return params;
    }

    @Override
    public DataSet queryReciInitState(String algoKey, List<AcccuSegParam> params, List<QFilter> filters, String selectFields, String orderBy) {
        // Account ids of all params are merged and added to a copy of the caller's filters,
        // leaving the caller's list unchanged.
        Set<Long> accountIds = new HashSet<>();
        params.forEach(param -> accountIds.addAll(param.getAccountIds()));
        List<QFilter> all = new ArrayList<>(filters);
        all.add(new QFilter("account", "in", accountIds));
        return QueryServiceHelper.queryDataSet(algoKey, INIT_STATE, selectFields, all.toArray(new QFilter[0]), orderBy);
    }

    @Override
    public QFilter queryEndInitFilter(Set<Long> orgIds, Long bookTypeId, long accountTableId, Long periodId, Set<Long> accountIds) {
        QFilter ended = new QFilter("org", "in", orgIds).and("booktype", "=", bookTypeId).and("accounttable", "=", accountTableId)
                .and("isendinit", "=", true).and("endinitperiod", "<=", periodId);
        if (accountIds != null) {
            ended.and("account", "in", accountIds);
        }
        Set<Long> masterIds = new LinkedHashSet<>();
        try (DataSet states = QueryServiceHelper.queryDataSet(getClass().getName(), INIT_STATE, "account.masterid masterid", ended.toArray(), null)) {
            states.forEach(row -> masterIds.add(row.getLong("masterid")));
        }
        // The filter is on masterid, so it matches every version of a master that has an ended
        // account, not only that account.
        return new QFilter("masterid", "in", masterIds);
    }

    @Override
    public DataSet queryCurEndInitDataSet(String algoKey, Long orgId, Long bookTypeId, Long accountTableId, Long periodId, Set<Long> masterIds,
            String selectFields, String orderBy) {
        // The single-org form of the same condition, returning the states themselves; masterIds
        // null means all masters.
        QFilter ended = new QFilter("accounttable", "=", accountTableId).and("isendinit", "=", true).and("endinitperiod", "<=", periodId);
        if (masterIds != null) {
            ended.and("account.masterid", "in", masterIds);
        }
        return QueryServiceHelper.queryDataSet(algoKey, INIT_STATE, selectFields, initStateFilters(orgId, bookTypeId, ended), orderBy);
    }

    @Override
    public DataSet queryAcccuDataSet(String algoKey, AcccuQueryParam param, List<QFilter> filters, String selectFields, String orderBy) {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(new QFilter("org", "=", param.getOrgId()));
        // Matching by master includes rows booked on any version of the account.
        all.add(new QFilter("account.masterid", "in", param.getAccountMIdList()));
        return QueryServiceHelper.queryDataSet(algoKey, "gl_acccurrent", selectFields, all.toArray(new QFilter[0]), orderBy);
    }

    @Override
    public Set<Long> getAllInitAcctIds(Long orgId, Long bookTypeId, Long accountTableId) {
        return accountsOf(initStateFilters(orgId, bookTypeId, new QFilter("accounttable", "=", accountTableId).and("isendinit", "=", true)));
    }

    private static QFilter[] initStateFilters(long orgId, long bookTypeId, QFilter filter) {
        // The org and book type conditions come first, then the caller's filter, and all are
        // applied together.
        return new QFilter[] {new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId), filter};
    }

    private Set<Long> accountsOf(QFilter[] filters) {
        Set<Long> ids = new LinkedHashSet<>();
        // Rows are ordered by account; the LinkedHashSet keeps that order and drops an account
        // listed in several states.
        try (DataSet states = QueryServiceHelper.queryDataSet(getClass().getName(), INIT_STATE, "account", filters, "account")) {
            states.forEach(row -> ids.add(row.getLong("account")));
        }
        return ids;
    }
}
