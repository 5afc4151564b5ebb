// Stand-in for the host platform: rows being grouped by fields, with the fields to sum, until finish gives a row per group.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final List<Row> rows;
    private final String[] groupFields;
    private final List<String> sumFields = new ArrayList<>();

    GroupbyDataSet(List<Row> rows, String[] groupFields) {
        this.rows = rows;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sumFields.add(field.trim().toLowerCase());
        return this;
    }

    /** A row per group, in the order the groups first appear: the group fields, then each sum. */
    public DataSet finish() {
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Row row : rows) {
            List<Object> key = new ArrayList<>();
            for (String field : groupFields) {
                key.add(row.get(field));
            }
            Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                Map<String, Object> values = new LinkedHashMap<>();
                for (String field : groupFields) {
                    values.put(field.trim().toLowerCase(), row.get(field));
                }
                sumFields.forEach(field -> values.put(field, BigDecimal.ZERO));
                return values;
            });
            sumFields.forEach(field -> group.put(field, ((BigDecimal) group.get(field)).add(row.getBigDecimal(field))));
        }
        List<Row> result = new ArrayList<>();
        groups.values().forEach(values -> result.add(new Row(values)));
        return new DataSet(result);
    }
}
