// Stand-in for the host platform: the data, in one embedded H2 database per JVM, its tables made from the entity metadata.
package kd.bos.stub;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;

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

    /** Drops all data and makes every entity's table anew: t_&lt;entity&gt; keyed by fid. */
    public static void reset() {
        execute("DROP ALL OBJECTS");
        for (String entity : Metadata.entities()) {
            StringJoiner columns = new StringJoiner(", ", "CREATE TABLE t_" + entity + " (fid BIGINT PRIMARY KEY, ", ")");
            Metadata.of(entity).fields.forEach((field, type) -> columns.add(column(field, type) + " " + sqlType(type)));
            execute(columns.toString());
        }
    }

    /** The column of a field: fx for a plain field x, fxid for a reference. */
    static String column(String field, String type) {
        return type.startsWith("basedata:") ? "f" + field + "id" : "f" + field;
    }

    private static String sqlType(String type) {
        if (type.startsWith("basedata:") || type.equals("long")) {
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
                    values.put(meta.getColumnLabel(i).toLowerCase(), result.getObject(i));
                }
                rows.add(new Row(values));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return new DataSet(rows);
    }

    /** Loads one object of an entity by id, or null when there is none; a reference x is read as x_id. */
    public static DynamicObject load(String entity, Object id) {
        Metadata meta = Metadata.of(entity);
        try (DataSet found = query("SELECT * FROM t_" + entity + " WHERE fid = ?", id)) {
            if (!found.hasNext()) {
                return null;
            }
            Row row = found.next();
            DynamicObject object = new DynamicObject();
            object.set("id", row.getLong("fid"));
            meta.fields.forEach((field, type) -> {
                Object value = row.get(column(field, type));
                if (type.startsWith("basedata:")) {
                    object.set(field + "_id", value);
                } else {
                    object.set(field, type.equals("boolean") ? "1".equals(value) : value);
                }
            });
            return object;
        }
    }

    private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
