// Stand-in for the host platform: the data, in one embedded H2 database per JVM, its tables made from the entity metadata.
package kd.bos.stub;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.ResultSetHandler;

public final class Store {
    private static Connection connection;

    private Store() {
    }

    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:gl;DB_CLOSE_DELAY=-1");
        }
        return connection;
    }

    /** Drops all data and makes every entity's table anew: t_&lt;entity&gt; keyed by fid, t_&lt;entity&gt;_&lt;entry&gt; by fentryid. */
    public static void reset() {
        execute("DROP ALL OBJECTS");
        execute("CREATE SEQUENCE fid_seq START WITH 1000000");
        for (String entity : Metadata.entities()) {
            Metadata meta = Metadata.of(entity);
            Map<String, String> columns = new LinkedHashMap<>(meta.fields);
            columns.values().removeIf(Store::isMultiple);
            createTable("t_" + entity + " (fid BIGINT PRIMARY KEY", columns);
            meta.fields.forEach((field, type) -> {
                if (isMultiple(type)) {
                    execute("CREATE TABLE t_" + entity + "_" + field + " (fpkid BIGINT AUTO_INCREMENT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT)");
                }
            });
            meta.entries.forEach((entry, fields) ->
                    createTable("t_" + entity + "_" + entry + " (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0", fields));
        }
    }

    private static void createTable(String head, Map<String, String> fields) {
        StringJoiner columns = new StringJoiner(", ", "CREATE TABLE " + head + ", ", ")").setEmptyValue("CREATE TABLE " + head + ")");
        fields.forEach((field, type) -> columns.add(column(field, type) + " " + sqlType(type)));
        execute(columns.toString());
    }

    /** A multi-basedata field: its values are rows (fid, fbasedataid) of table t_&lt;entity&gt;_&lt;field&gt;. */
    static boolean isMultiple(String type) {
        return type.startsWith("mulbasedata:");
    }

    /** A field that refers to another object by id: basedata or flex. */
    static boolean isReference(String type) {
        return type.startsWith("basedata:") || type.equals("flex");
    }

    /** The column of a field: fx for a plain field x, fxid for a reference. */
    static String column(String field, String type) {
        return isReference(type) ? "f" + field + "id" : "f" + field;
    }

    private static String sqlType(String type) {
        if (isReference(type) || type.equals("long")) {
            return "BIGINT DEFAULT 0";
        }
        switch (type) {
            case "int": return "INT DEFAULT 0";
            case "decimal": return "DECIMAL(28,10) DEFAULT 0";
            case "date": return "TIMESTAMP";
            case "boolean": return "CHAR(1) DEFAULT '0'";
            case "string": case "combo": return "VARCHAR";
            default: throw new IllegalArgumentException("unknown field type " + type);
        }
    }

    /** Runs work as one transaction: what it wrote is undone when it fails. */
    public static synchronized <T> T inTransaction(java.util.function.Supplier<T> work) {
        try {
            connection().setAutoCommit(false);
            try {
                T result = work.get();
                connection().commit();
                return result;
            } catch (RuntimeException e) {
                connection().rollback();
                throw e;
            } finally {
                connection().setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs statements, such as a data file's INSERTs. */
    public static void execute(String sql) {
        try (Statement statement = connection().createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int update(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static DataSet query(String sql, Object... params) {
        List<Row> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery()) {
            ResultSetMetaData meta = result.getMetaData();
            while (result.next()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = result.getObject(i);
                    values.put(meta.getColumnLabel(i).toLowerCase(), value instanceof Timestamp ? new Date(((Timestamp) value).getTime()) : value);
                }
                rows.add(new Row(values));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return new DataSet(rows);
    }

    public static <T> T query(String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery()) {
            return handler.handle(result);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Loads one object of an entity by id, or null when there is none; see {@link #read}. */
    public static DynamicObject load(String entity, Object id) {
        return load(entity, id, 2);
    }

    private static DynamicObject load(String entity, Object id, int depth) {
        Metadata meta = Metadata.of(entity);
        try (DataSet found = query("SELECT * FROM t_" + entity + " WHERE fid = ?", id)) {
            if (!found.hasNext()) {
                return null;
            }
            DynamicObject object = read(new DynamicObject(entity), meta.fields, found.next(), depth);
            object.set("id", ((Number) id).longValue());
            meta.entries.forEach((entry, fields) -> {
                DynamicObjectCollection rows = new DynamicObjectCollection(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(entity + "." + entry));
                for (Row row : query("SELECT * FROM t_" + entity + "_" + entry + " WHERE fid = ? ORDER BY fseq, fentryid", id)) {
                    DynamicObject entryRow = read(new DynamicObject(entity + "." + entry), fields, row, depth);
                    entryRow.set("id", row.getLong("fentryid"));
                    entryRow.set("seq", row.get("fseq"));
                    rows.add(entryRow);
                }
                object.set(entry, rows);
            });
            return object;
        }
    }

    /** A row's fields: a reference x is read as x_id and, up to depth levels, as the object x. */
    private static DynamicObject read(DynamicObject object, Map<String, String> fields, Row row, int depth) {
        fields.forEach((field, type) -> {
            if (isMultiple(type)) {
                object.set(field, loadMultiple(object.getDataEntityType().getName() + "_" + field, type, row.getLong("fid")));
                return;
            }
            Object value = row.get(column(field, type));
            if (!isReference(type)) {
                object.set(field, type.equals("boolean") ? "1".equals(value) : value);
                return;
            }
            object.set(field + "_id", value);
            if (depth > 0 && value != null && ((Number) value).longValue() != 0L) {
                object.set(field, type.equals("flex") ? loadFlex((Long) value) : load(type.substring("basedata:".length()), value, depth - 1));
            }
        });
        return object;
    }

    /** Writes an object of its entity, inserting it under a new id when it has none; a reference is written as its object's id. */
    public static void save(DynamicObject object) {
        String entity = object.getDataEntityType().getName();
        if (object.getPkValue() == null || ((Number) object.getPkValue()).longValue() == 0L) {
            try (DataSet next = query("SELECT NEXT VALUE FOR fid_seq id")) {
                object.set("id", next.next().getLong("id"));
            }
        }
        StringJoiner columns = new StringJoiner(", ", "MERGE INTO t_" + entity + " (", ") KEY (fid) VALUES (?").add("fid");
        List<Object> values = new ArrayList<>(List.of(object.getPkValue()));
        Metadata.of(entity).fields.forEach((field, type) -> {
            if (isMultiple(type)) {
                return;
            }
            Object value = object.get(field);
            columns.add(column(field, type));
            values.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                    : value instanceof Boolean ? ((Boolean) value ? "1" : "0")
                    : value == null && isReference(type) ? Objects.requireNonNullElse(object.get(field + "_id"), 0L) : value);
        });
        update(columns + ", ?".repeat(values.size() - 1) + ")", values.toArray());
    }

    /** Deletes an object of an entity with its entry rows; 1 when it was there, else 0. */
    public static int delete(String entity, Object id) {
        for (String entry : Metadata.of(entity).entries.keySet()) {
            update("DELETE FROM t_" + entity + "_" + entry + " WHERE fid = ?", id);
        }
        return update("DELETE FROM t_" + entity + " WHERE fid = ?", id);
    }

    /** The rows of a multi-basedata value: fbasedataid, the object, and fbasedataid_id; of table t_&lt;owner&gt; for an owner id, or of the given ids. */
    public static DynamicObjectCollection loadMultiple(String table, String type, Long ownerId, Long... ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        List<Long> values = new ArrayList<>(List.of(ids));
        if (ownerId != null) {
            query("SELECT fbasedataid FROM t_" + table + " WHERE fid = ? ORDER BY fpkid", ownerId).forEach(row -> values.add(row.getLong("fbasedataid")));
        }
        for (Long id : values) {
            DynamicObject row = new DynamicObject();
            row.set("fbasedataid", load(type.substring("mulbasedata:".length()), id));
            row.set("fbasedataid_id", id);
            rows.add(row);
        }
        return rows;
    }

    /** An assist group: its id (the group's hg) and value, the JSON of its dimensions' values by flex field. */
    public static DynamicObject loadFlex(Long groupId) {
        Map<String, Object> dimensions = new TreeMap<>();
        for (Row row : query("SELECT fasstype, fassval FROM t_gl_assist_bd WHERE fhg = ?", groupId)) {
            dimensions.put((String) row.get("fasstype"), row.get("fassval"));
        }
        DynamicObject group = new DynamicObject();
        group.set("id", groupId);
        group.set("value", JSON.toJSONString(dimensions));
        return group;
    }

    private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
