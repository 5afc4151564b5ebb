package kd.fi.gl.business.service;

import kd.fi.gl.util.replace.CashFlowItemBatchReplacer;
import kd.fi.gl.wrap.DynWrapper;

/** Makes the replacers that bring a voucher's references up to the versions of its period. */
public final class BatchReplacerFactory {
    private BatchReplacerFactory() {
    }

    /** The cash-flow items of the field, to their versions valid at the period's end; clearInvalid drops an item with none. */
    public static <T extends DynWrapper> CashFlowItemBatchReplacer<T> createCombinedBatchReplacer(long orgId, long periodId, boolean clearInvalid, String fieldKey,
            long useOrgId, long bookTypeId) {
        // The period is reduced to its end date. An unknown period gives a null date.
        return new CashFlowItemBatchReplacer<>(fieldKey, PeriodService.getEndDate(periodId), clearInvalid);
    }
}
