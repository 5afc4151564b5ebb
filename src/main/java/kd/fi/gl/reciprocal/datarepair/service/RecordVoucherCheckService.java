/*
 * Finds records whose voucherid is set but matches no existing gl_voucher. Each one has its
 * write-offs reversed through ReciprocalUtils.unWriteOff, which restores counterpart balances and
 * deletes the log rows, before the records themselves are deleted.
 */
package kd.fi.gl.reciprocal.datarepair.service;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.gl.reciprocal.ReciprocalUtils;

/** A record made from a voucher must have its voucher; the repair writes the record back and removes it. */
public class RecordVoucherCheckService extends AbstractDataCheckAndRepairService {
    @Override
    public Set<Long> check(List<QFilter> recordFilters) {
        Set<Long> voucherIds = new HashSet<>();
        // Every voucher id is loaded once with no filter, so the test below needs no query per
        // record.
        QueryServiceHelper.query("gl_voucher", "id", null).forEach(voucher -> voucherIds.add(voucher.getLong("id")));
        Set<Long> failing = new LinkedHashSet<>();
        QueryServiceHelper.query("gl_acccurrent", "id, voucherid", recordFilters.toArray(new QFilter[0]), "id").forEach(record -> {
            // A voucherid of 0 marks a record not made from a voucher, and such a record never
            // fails this check.
            if (record.getLong("voucherid") != 0L && !voucherIds.contains(record.getLong("voucherid"))) {
                failing.add(record.getLong("id"));
            }
        });
        return failing;
    }

    @Override
    protected void repair(Set<Long> failing) {
        // Write-offs are undone before the delete, while the log rows still name each record, so
        // the counterparts get their balances back.
        for (Long recordId : failing) {
            ReciprocalUtils.unWriteOff(recordId);
        }
        DeleteServiceHelper.delete("gl_acccurrent", new QFilter("id", "in", failing).toArray());
    }
}
