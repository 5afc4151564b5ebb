/*
 * Sets isbudget on each row in place: one query on the rows' entity by their distinct ids, then
 * every row is given its voucher's value. Nothing is done when there are no rows or when the
 * entity has no isbudget property.
 */
package kd.fi.gl.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Gives each list row whether its voucher is a budget voucher (isbudget), whatever columns the list shows. */
public class BudgetPropExtender {
    private static final String BUDGET = "isbudget";
    private final DynamicObjectCollection rows;
    private final MainEntityType entityType;

    public BudgetPropExtender(DynamicObjectCollection rows, MainEntityType entityType) {
        this.rows = rows;
        this.entityType = entityType;
    }

    public void extend() {
        if (rows.isEmpty() || entityType.findProperty(BUDGET) == null) {
            return;
        }
        // Ids are deduplicated, so a voucher listed three times appears once in the query
        // condition.
        List<Long> ids = rows.stream().map(row -> row.getLong("id")).distinct().toList();
        Map<Long, Boolean> budget = new HashMap<>();
        for (DynamicObject voucher : QueryServiceHelper.query(entityType.getName(), "id, " + BUDGET, new QFilter[] {new QFilter("id", "in", ids)})) {
            budget.put(voucher.getLong("id"), voucher.getBoolean(BUDGET));
        }
        // A row whose id the query did not return is set to null.
        rows.forEach(row -> row.set(BUDGET, budget.get(row.getLong("id"))));
    }
}
