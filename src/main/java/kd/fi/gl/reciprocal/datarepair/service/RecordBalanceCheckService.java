/*
 * Recomputes each record's expected foreign and local balance from its write-off log rows. It then
 * compares those balances, and the status derived from them, with the stored values. Records that
 * differ are reported by check or rewritten by repair. Both paths load records through records()
 * and sum logs through expected(), so check and repair judge a record by the same rule.
 */
package kd.fi.gl.reciprocal.datarepair.service;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.reciprocal.ReciprocalUtils;

/**
 * A record's balance and status must follow from its write-off log rows: the amount less what it had written off as
 * buyer, plus what it had written off as write-off entry. The repair sets them so.
 */
public class RecordBalanceCheckService extends AbstractDataCheckAndRepairService {
    @Override
    public Set<Long> check(List<QFilter> recordFilters) {
        Set<Long> failing = new LinkedHashSet<>();
        for (DynamicObject record : records(recordFilters)) {
            BigDecimal[] expected = expected(record);
            // A record fails if any of three values differ: foreign balance, local balance or
            // status. compareTo is used, so a scale-only difference such as 10.0 against 10.00
            // does not count as a failure.
            if (expected[0].compareTo((BigDecimal) record.get("amountbalfor")) != 0 || expected[1].compareTo((BigDecimal) record.get("amountbal")) != 0
                    || !ReciprocalUtils.status((BigDecimal) record.get("amountfor"), expected[0]).equals(record.getString("status"))) {
                failing.add(record.getLong("id"));
            }
        }
        return failing;
    }

    @Override
    protected void repair(Set<Long> failing) {
        // Records are reloaded by id and their expected values recomputed, so the repair uses the
        // log rows as they stand when it runs.
        for (DynamicObject record : records(List.of(new QFilter("id", "in", failing)))) {
            BigDecimal[] expected = expected(record);
            record.set("amountbalfor", expected[0]);
            record.set("amountbal", expected[1]);
            record.set("status", ReciprocalUtils.status((BigDecimal) record.get("amountfor"), expected[0]));
            SaveServiceHelper.save(new DynamicObject[] {record});
        }
    }

    private static DynamicObject[] records(List<QFilter> filters) {
        // Loads gl_acccurrent objects matching the filters. check uses it with the report's
        // filters and repair with an id filter.
        return BusinessDataServiceHelper.load("gl_acccurrent", "id", filters.toArray(new QFilter[0]));
    }

    /** The balance and local balance the log rows leave. */
    private static BigDecimal[] expected(DynamicObject record) {
        // Keys are the side name plus "for" or "local", for example buyerentryfor. A side with no
        // log rows never gets a key and counts as zero below.
        Map<String, BigDecimal> sums = new HashMap<>();
        for (String side : new String[] {"buyerentry", "writeoffentry"}) {
            QueryServiceHelper.query("gl_reciprocal_log", "writeofffor, writeofflocal", new QFilter(side, "=", record.getLong("id")).toArray())
                    .forEach(log -> {
                        sums.merge(side + "for", log.getBigDecimal("writeofffor"), BigDecimal::add);
                        sums.merge(side + "local", log.getBigDecimal("writeofflocal"), BigDecimal::add);
                    });
        }
        // Worked example: amountfor is 100, logs where the record is buyer sum to 30 foreign, and
        // logs where it is the write-off entry sum to 10. The expected foreign balance is 100 - 30
        // + 10 = 80. The status is '1', since 80 is neither 0 nor 100.
        return new BigDecimal[] {
            ((BigDecimal) record.get("amountfor")).subtract(sums.getOrDefault("buyerentryfor", BigDecimal.ZERO)).add(sums.getOrDefault("writeoffentryfor", BigDecimal.ZERO)),
            ((BigDecimal) record.get("amount")).subtract(sums.getOrDefault("buyerentrylocal", BigDecimal.ZERO)).add(sums.getOrDefault("writeoffentrylocal", BigDecimal.ZERO))};
    }
}
