package kd.fi.gl.comassist.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** The common assists (entry fields shared by the vouchers of an org and book type) set up in gl_comassisttable. */
public class ComAssistTable {
    private final List<CommonAssist> commonAssists = new ArrayList<>();

    /** The org and book type's table, empty when they have none. */
    public static Optional<ComAssistTable> get(long orgId, long bookTypeId) {
        QFilter[] filters = new QFilter[] {new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId)};
        // a table without common assists still gives one row, with no key
        DynamicObjectCollection rows = QueryServiceHelper.query("gl_comassisttable", "entryentity.key key, entryentity.valuesource valuesource",
                filters, "entryentity.id");
        // No row at all means no table for the org and book type, unlike a present table without
        // assists.
        if (rows.isEmpty()) {
            return Optional.empty();
        }
        ComAssistTable table = new ComAssistTable();
        // Rows come sorted by entry id, so the assists keep that order.
        for (DynamicObject row : rows) {
            // Skips the keyless row of a table without assists, which leaves its list empty.
            if (row.getString("key") != null) {
                table.commonAssists.add(new CommonAssist(row.getString("key"), row.getString("valuesource")));
            }
        }
        return Optional.of(table);
    }

    /**
     * The list itself, not a copy: changing it changes the table.
     */
    public List<CommonAssist> getCommonAssists() {
        return commonAssists;
    }

    /** A common assist: the voucher entry field that holds it and the base data its values come from. */
    public static class CommonAssist {
        public final String key;
        public final String valueSource;

        public CommonAssist(String key, String valueSource) {
            this.key = key;
            this.valueSource = valueSource;
        }
    }
}
