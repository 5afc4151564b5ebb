package kd.fi.bd.interfaces.service;

import java.util.Set;

import kd.fi.bd.vo.AccCheckAccountInfo;

/** The versions of reciprocal accounts. */
public interface IAccountReciVersionService {
    /**
     * The reciprocal accounts of the account table, one info per account master with its versions;
     * periodId 0 gives every version, another only those valid at that period's end; masterIds null gives every master.
     */
    Set<AccCheckAccountInfo> queryAccheckAccounts(long orgId, Long accountTableId, long periodId, Set<Long> masterIds);
}
