/*
 * Finds or creates the assist group for a map of dimension to value id. Each gl_assist_bd row ties
 * one dimension (asstype) and one value (assval) to a group (hg), so a group is the set of rows
 * sharing an hg.
 */
package kd.fi.gl.util;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Assist groups (gl_assist_bd: rows hg, asstype, assval). */
public final class FlexUtils {
    private FlexUtils() {
    }

    /** The group holding exactly these dimension values, made when there is none; 0 for no values. */
    public static long saveFlexData(Map<String, Object> values) {
        if (values.isEmpty()) {
            return 0L;
        }
        Set<Long> groups = null;
        for (Map.Entry<String, Object> value : values.entrySet()) {
            Set<Long> withValue = new HashSet<>();
            QueryServiceHelper.query("gl_assist_bd", "hg", new QFilter("asstype", "=", value.getKey()).and("assval", "=", Long.valueOf(value.getValue().toString())).toArray())
                    .forEach(row -> withValue.add(row.getLong("hg")));
            // The loop keeps the groups that hold every given value: for {A:1, B:2}, if A=1 is in
            // groups {10, 11} and B=2 in {11, 12}, only 11 is left.
            groups = groups == null ? withValue : groups;
            groups.retainAll(withValue);
        }
        for (Long group : groups) {
            // A group matches only when its row count equals the number of values, so a group 11
            // that also holds a third dimension C (three rows against two) is not reused.
            if (QueryServiceHelper.query("gl_assist_bd", "id", new QFilter("hg", "=", group).toArray()).size() == values.size()) {
                return group;
            }
        }
        long group = 0L;
        for (Map.Entry<String, Object> value : values.entrySet()) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("gl_assist_bd");
            row.set("asstype", value.getKey());
            row.set("assval", Long.valueOf(value.getValue().toString()));
            // Each row is saved once to obtain its primary key. The first row's key becomes the
            // group id, which is then set on that row and on every later row before they are saved
            // again.
            SaveServiceHelper.save(new DynamicObject[] {row});
            group = group == 0L ? (Long) row.getPkValue() : group;
            row.set("hg", group);
            SaveServiceHelper.save(new DynamicObject[] {row});
        }
        return group;
    }
}
