// Stand-in for the host platform: a query result held in memory, read once with hasNext/next.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows;
    private int cursor;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return rows.get(cursor++);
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
