package kd.fi.gl.reciprocal.vo;

import java.util.Set;

/** What reciprocal records (gl_acccurrent) to read: the org's, of these account masters, up to a period under an account table. */
public class AcccuQueryParam {
    private Long orgId;
    private Long accountTableId;
    private Long periodId;
    /**
     * Ids of account masters, not of account versions.
     */
    private Set<Long> accountMIdList;

    public Long getOrgId() {
        return orgId;
    }

    /**
     * Setters return this so a parameter can be built in one chain.
     */
    public AcccuQueryParam setOrgId(Long orgId) {
        this.orgId = orgId;
        return this;
    }

    public AcccuQueryParam setAccountTableId(Long accountTableId) {
        this.accountTableId = accountTableId;
        return this;
    }

    public AcccuQueryParam setPeriodId(Long periodId) {
        this.periodId = periodId;
        return this;
    }

    public Set<Long> getAccountMIdList() {
        return accountMIdList;
    }

    public AcccuQueryParam setAccountMIdList(Set<Long> accountMIdList) {
        this.accountMIdList = accountMIdList;
        return this;
    }
}
