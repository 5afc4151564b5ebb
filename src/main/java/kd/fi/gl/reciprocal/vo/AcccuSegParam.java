package kd.fi.gl.reciprocal.vo;

import java.util.Set;

/** One reciprocal account master in a query: the ids of its versions that are valid for the queried period. */
public class AcccuSegParam {
    private final Set<Long> accountIds;

    /**
     * Keeps the given set itself, so later changes to it show here.
     */
    public AcccuSegParam(Set<Long> accountIds) {
        this.accountIds = accountIds;
    }

    public Set<Long> getAccountIds() {
        return accountIds;
    }
}
