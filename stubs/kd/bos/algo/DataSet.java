// Stand-in for the host platform: a query result held in memory, read once with hasNext/next.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<String> columns;
    private final List<Row> rows;
    private int cursor;

    public DataSet(List<Row> rows) {
        this(rows.isEmpty() ? List.of() : new ArrayList<>(rows.get(0).values().keySet()), rows);
    }

    public DataSet(List<String> columns, List<Row> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return new RowMeta(columns);
    }

    /** These rows, then the other's (the same columns). */
    public DataSet union(DataSet other) {
        List<Row> all = new ArrayList<>(rows.subList(cursor, rows.size()));
        all.addAll(other.rows.subList(other.cursor, other.rows.size()));
        return new DataSet(columns, all);
    }

    /** The rows sorted by the fields, each ascending. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] fields) {
        List<Row> sorted = new ArrayList<>(rows.subList(cursor, rows.size()));
        java.util.Comparator<Row> order = (a, b) -> 0;
        for (String field : fields) {
            order = order.thenComparing(row -> (Comparable) row.get(field), java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder()));
        }
        sorted.sort(order);
        return new DataSet(columns, sorted);
    }

    /** The first n rows not yet read. */
    public DataSet top(int n) {
        return new DataSet(columns, rows.subList(cursor, Math.min(rows.size(), cursor + n)));
    }

    /** Another pass over the rows not yet read. */
    public DataSet copy() {
        return new DataSet(columns, rows.subList(cursor, rows.size()));
    }

    public JoinDataSet leftJoin(DataSet other) {
        return join(other, JoinType.LEFT);
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return rows.get(cursor++);
    }

    /** How many rows hold a value of the field (distinct values when distinct). */
    public int count(String field, boolean distinct) {
        List<Object> values = rows.subList(cursor, rows.size()).stream().map(row -> row.get(field)).filter(java.util.Objects::nonNull).toList();
        return distinct ? (int) values.stream().distinct().count() : values.size();
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rows.subList(cursor, rows.size()), fields);
    }

    /** The rows with only these fields (a comma-separated list). */
    public DataSet select(String fields) {
        return select(fields.split(","));
    }

    /** The rows with these fields, each "expression [alias]": a field, or fields and 'text' joined by +. */
    public DataSet select(String[] fields) {
        List<String> names = new ArrayList<>();
        for (String field : fields) {
            String[] words = field.trim().split("\\s+(?=[^']*$)");
            names.add(words[words.length - 1].toLowerCase());
        }
        List<Row> selected = new ArrayList<>();
        for (Row row : rows.subList(cursor, rows.size())) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (int i = 0; i < fields.length; i++) {
                String expression = fields[i].trim().split("\\s+(?=[^']*$)")[0];
                values.put(names.get(i), expression.contains("+") ? concat(expression, row) : row.get(expression));
            }
            selected.add(new Row(values));
        }
        return new DataSet(names, selected);
    }

    private static String concat(String expression, Row row) {
        StringBuilder text = new StringBuilder();
        for (String part : expression.split("\\+")) {
            String term = part.trim();
            text.append(term.startsWith("'") ? term.substring(1, term.length() - 1) : String.valueOf(row.get(term)));
        }
        return text.toString();
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(rows.subList(cursor, rows.size()), other.rows.subList(other.cursor, other.rows.size()), type);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.subList(cursor, rows.size()).iterator();
    }

    @Override
    public void close() {
        cursor = rows.size();
    }
}
