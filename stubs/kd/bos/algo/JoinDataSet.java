// Stand-in for the host platform: a join of two DataSets being built: on which fields, then which fields to keep.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JoinDataSet {
    private final List<Row> left;
    private final List<Row> right;
    private final JoinType type;
    private String leftField;
    private String rightField;
    private String[] fields;
    /** How many of the fields come from the left side; -1: each from whichever side has it, the left first. */
    private int leftCount = -1;

    JoinDataSet(List<Row> left, List<Row> right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        this.leftField = leftField;
        this.rightField = rightField;
        return this;
    }

    public JoinDataSet select(String[] fields) {
        this.fields = fields;
        return this;
    }

    /** Fields of the left side, then of the right side. */
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.fields = java.util.stream.Stream.concat(java.util.Arrays.stream(leftFields), java.util.Arrays.stream(rightFields)).toArray(String[]::new);
        this.leftCount = leftFields.length;
        return this;
    }

    /** A row for each pair whose fields are equal (a left join keeps an unmatched left row, the right side empty), with the selected fields, the left side's first. */
    public DataSet finish() {
        List<Row> rows = new ArrayList<>();
        Row none = new Row(Map.of());
        for (Row l : left) {
            List<Row> matches = right.stream().filter(r -> Objects.equals(l.get(leftField), r.get(rightField))).toList();
            for (Row r : matches.isEmpty() && type == JoinType.LEFT ? List.of(none) : matches) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 0; i < fields.length; i++) {
                    String key = fields[i].trim().toLowerCase();
                    boolean left = leftCount < 0 ? l.values().containsKey(key) : i < leftCount;
                    values.put(key, left ? l.get(key) : r.get(key));
                }
                rows.add(new Row(values));
            }
        }
        return new DataSet(rows);
    }
}
