package kd.fi.gl.interfaces.service.reciprocal;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.vo.AccCheckAccountInfo;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.reciprocal.vo.AcccuQueryParam;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;

/** Reciprocal-account (往来) data of the GL: initialisation states and account versions. */
public interface IReciprocalService {
    /**
     * Rows (id, endinitperiod) of the reciprocal accounts of the book's table, valid at its current period, whose
     * initialisation has not ended; accountIds null gives all; excludeTableRef leaves out the accounts of queryAccountTableRefIds.
     */
    DataSet queryNeedEndInitByBookInfo(AccountBookInfo book, Long accountTableId, Set<Long> accountIds, boolean excludeTableRef);

    /** Those of the accounts (all when null) whose ended initialisation is recorded under another account table of the book. */
    Set<Long> queryAccountTableRefIds(long orgId, long bookTypeId, Long accountTableId, Set<Long> acctIds);

    /** Whether the initialisation of any version of the account has ended. */
    boolean existsEndInitState(long orgId, long bookTypeId, long accountId);

    /** The ids of every version of the account. */
    Set<Long> queryVersionAcctIds(long orgId, Long accountId);

    /** One param per account master with the versions valid at the period's end; masters with none are left out. */
    List<AcccuSegParam> getAcccuQueryParams(Long periodId, Set<AccCheckAccountInfo> infos);

    /** The init states that pass the filters and belong to the params' account versions. */
    DataSet queryReciInitState(String algoKey, List<AcccuSegParam> params, List<QFilter> filters, String selectFields, String orderBy);

    /**
     * A filter on bd_accountview keeping the versions of the accounts whose initialisation ended for the orgs, book
     * type and account table by the period; accountIds, when given, narrows the ended accounts that count.
     */
    QFilter queryEndInitFilter(Set<Long> orgIds, Long bookTypeId, long accountTableId, Long periodId, Set<Long> accountIds);

    /** The reciprocal records (gl_acccurrent) of the param's org and account masters that pass the filters. */
    DataSet queryAcccuDataSet(String algoKey, AcccuQueryParam param, List<QFilter> filters, String selectFields, String orderBy);

    /**
     * The ended init states (gl_reci_init_state, one per account) of the org, book type and account table whose
     * period is not after the given one, of those account masters (all when null), with the select fields.
     */
    DataSet queryCurEndInitDataSet(String algoKey, Long orgId, Long bookTypeId, Long accountTableId, Long periodId, Set<Long> masterIds,
            String selectFields, String orderBy);

    /** The accounts of the table whose initialisation has ended. */
    Set<Long> getAllInitAcctIds(Long orgId, Long bookTypeId, Long accountTableId);
}
