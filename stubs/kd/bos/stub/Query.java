// Stand-in for the host platform: turns an entity query (select list, QFilters, order) into SQL on the t_<entity> tables.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class Query {
    private final String entity;
    private final Map<String, String> joins = new LinkedHashMap<>();
    private final StringBuilder from;
    private final List<Object> params = new ArrayList<>();

    private Query(String entity) {
        this.entity = entity;
        this.from = new StringBuilder("t_" + entity + " t0");
    }

    /** Rows of an entity: select items are "path [alias]", a path follows references with dots. */
    public static DataSet select(String entity, String selectFields, QFilter[] filters, String orderBy) {
        Query query = new Query(entity);
        StringJoiner select = new StringJoiner(", ");
        for (String item : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+");
            select.add(query.column(words[0]) + " AS \"" + words[words.length - 1].toLowerCase() + "\"");
        }
        return Store.query(query.sql(select.toString(), filters, orderBy), query.params.toArray());
    }

    public static boolean exists(String entity, QFilter[] filters) {
        Query query = new Query(entity);
        try (DataSet found = Store.query(query.sql("t0.fid", filters, null) + " LIMIT 1", query.params.toArray())) {
            return found.hasNext();
        }
    }

    /** The first row as an object whose properties are the select list's aliases, or null. */
    public static DynamicObject selectOne(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> objects = selectObjects(entity, selectFields, filters, null);
        return objects.isEmpty() ? null : objects.get(0);
    }

    /** The rows as objects whose properties are the select list's aliases, as written. */
    public static List<DynamicObject> selectObjects(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> objects = new ArrayList<>();
        try (DataSet rows = select(entity, selectFields, filters, orderBy)) {
            for (kd.bos.algo.Row row : rows) {
                DynamicObject object = new DynamicObject();
                for (String item : selectFields.split(",")) {
                    String[] words = item.trim().split("\\s+");
                    object.set(words[words.length - 1], row.get(words[words.length - 1]));
                }
                objects.add(object);
            }
        }
        return objects;
    }

    private String sql(String select, QFilter[] filters, String orderBy) {
        StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                where.add(condition(filter));
            }
        }
        StringJoiner order = new StringJoiner(", ", " ORDER BY ", "").setEmptyValue("");
        if (orderBy != null && !orderBy.isBlank()) {
            for (String item : orderBy.split(",")) {
                String[] words = item.trim().split("\\s+");
                order.add(column(words[0]) + (words.length > 1 ? " " + words[1] : ""));
            }
        }
        return "SELECT " + select + " FROM " + from + where + order;
    }

    private String condition(QFilter filter) {
        StringBuilder sql = new StringBuilder("(").append(compare(column(filter.getProperty()), filter.getCP(), filter.getValue()));
        for (Object[] nested : filter.getNested()) {
            sql.append(" ").append(nested[0]).append(" ").append(condition((QFilter) nested[1]));
        }
        return sql.append(")").toString();
    }

    private String compare(String column, String cp, Object value) {
        if ((cp.equals("in") || cp.equals("not in")) && value == null) {
            return cp.equals("in") ? "1=0" : "1=1";
        }
        if (cp.equals("in") || cp.equals("not in")) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? List.of((Object[]) value) : List.of(value);
            if (values.isEmpty()) {
                return cp.equals("in") ? "1=0" : "1=1";
            }
            StringJoiner marks = new StringJoiner(", ", column + " " + cp.toUpperCase() + " (", ")");
            values.forEach(v -> marks.add(param(v)));
            return marks.toString();
        }
        if (value == null) {
            return column + (cp.equals("=") ? " IS NULL" : " IS NOT NULL");
        }
        return column + " " + (cp.equals("!=") ? "<>" : cp.toUpperCase()) + " " + param(value);
    }

    private String param(Object value) {
        params.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value);
        return "?";
    }

    /** The SQL column of a path, joining the tables of the references it passes through. */
    private String column(String path) {
        String alias = "t0";
        Map<String, String> fields = Metadata.of(entity).fields;
        String owner = entity;
        String[] parts = path.split("\\.");
        boolean inEntry = false;
        for (int i = 0; i < parts.length; i++) {
            String name = parts[i];
            boolean last = i == parts.length - 1;
            if (name.equals("id")) {
                return alias + (inEntry ? ".fentryid" : ".fid");
            }
            String type = fields.get(name);
            if (type == null && !inEntry && Metadata.of(owner).entries.containsKey(name)) {
                // one row per entry row: e.x is field x of entry e, e.id the entry row's id
                alias = join(alias + "." + name, "t_" + owner + "_" + name, alias + ".fid");
                fields = Metadata.of(owner).entries.get(name);
                inEntry = true;
                if (last) {
                    return alias + ".fentryid";
                }
                continue;
            }
            if (type == null) {
                throw new IllegalArgumentException("no field " + name + " in " + path + " of " + entity);
            }
            if (Store.isMultiple(type)) {
                // one row per value: x and x.fbasedataid are the value's id, x.fbasedataid.y follows it
                alias = join(alias + "." + name, "t_" + owner + "_" + name, alias + ".fid");
                if (!last && parts[i + 1].equals("fbasedataid")) {
                    i++;
                }
                if (i >= parts.length - 1) {
                    return alias + ".fbasedataid";
                }
                owner = type.substring("mulbasedata:".length());
                alias = join(alias + ".fbasedataid", "t_" + owner, alias + ".fbasedataid");
                fields = Metadata.of(owner).fields;
                continue;
            }
            if (last || !type.startsWith("basedata:") || (i == parts.length - 2 && parts[i + 1].equals("id"))) {
                return alias + "." + Store.column(name, type);
            }
            owner = type.substring("basedata:".length());
            alias = join(alias + "." + name, "t_" + owner, alias + "." + Store.column(name, type));
            fields = Metadata.of(owner).fields;
            inEntry = false;
        }
        return alias + ".fid";
    }

    private String join(String key, String table, String on) {
        return joins.computeIfAbsent(key, k -> {
            String alias = "t" + (joins.size() + 1);
            from.append(" LEFT JOIN ").append(table).append(" ").append(alias).append(" ON ").append(alias).append(".fid = ").append(on);
            return alias;
        });
    }
}
