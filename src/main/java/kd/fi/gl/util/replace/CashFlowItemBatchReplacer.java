package kd.fi.gl.util.replace;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.wrap.DynWrapper;

/**
 * Puts in rows the version of their cash-flow item (gl_cashflowitem, versions share masterid) that is valid at a
 * date. A row whose item has no valid version keeps it, or loses it when clearInvalid.
 */
public class CashFlowItemBatchReplacer<T extends DynWrapper> {
    private final String fieldKey;
    private final Date date;
    private final boolean clearInvalid;
    private final List<T> rows = new ArrayList<>();

    public CashFlowItemBatchReplacer(String fieldKey, Date date, boolean clearInvalid) {
        this.fieldKey = fieldKey;
        this.date = date;
        this.clearInvalid = clearInvalid;
    }

    public void addReplace(T row) {
        rows.add(row);
    }

    /** Sets each row's item id (fieldKey_id) to the valid version; the rows changed. */
    public Set<T> finish() {
        // A LinkedHashSet keeps the rows in the order they were added.
        Set<T> changed = new LinkedHashSet<>();
        for (T row : rows) {
            long itemId = row.getDyn().getLong(fieldKey + "_id");
            // A row without an item is left alone.
            if (itemId == 0L) {
                continue;
            }
            DynamicObject item = QueryServiceHelper.queryOne("gl_cashflowitem", "masterid", new QFilter("id", "=", itemId).toArray());
            // An item id that no longer exists counts as having no valid version. Validity means
            // starting before the date and ending on or after it.
            DynamicObject valid = item == null ? null : QueryServiceHelper.queryOne("gl_cashflowitem", "id", new QFilter[] {
                new QFilter("masterid", "=", item.getLong("masterid")), new QFilter("startdate", "<", date), new QFilter("enddate", ">=", date)});
            // With no valid version, the id becomes 0 when clearInvalid is set. Otherwise it stays
            // and the row is not counted as changed.
            long validId = valid == null ? (clearInvalid ? 0L : itemId) : valid.getLong("id");
            // Only rows whose id actually changes are set and returned.
            if (validId != itemId) {
                row.getDyn().set(fieldKey + "_id", validId);
                changed.add(row);
            }
        }
        return changed;
    }
}
