package kd.fi.gl.flex;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** One assist dimension's value: its flex field, the value, and the dimension's item. */
public class FlexValueEntry {
    private final String key;
    private final Object value;

    public FlexValueEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Each call makes a new item; nothing is read until getFlexProperty.
     */
    public FlexItem getFlexItem() {
        return new FlexItem(key);
    }

    /** The assist type (bd_asstacttype) of a flex field. */
    public static class FlexItem {
        private final String flexField;

        FlexItem(String flexField) {
            this.flexField = flexField;
        }

        public FlexProperty getFlexProperty() {
            // Queries bd_asstacttype on every call and takes the number of the value source of the
            // type whose flexfield matches.
            DynamicObject type = QueryServiceHelper.queryOne("bd_asstacttype", "valuesource.number valuesource", new QFilter("flexfield", "=", flexField).toArray());
            // A flex field with no assist type gives a property whose value source is null.
            return new FlexProperty(type == null ? null : type.getString("valuesource"));
        }
    }

    /** Where a dimension's values come from: an entity id. */
    public static class FlexProperty {
        private final String valueSource;

        FlexProperty(String valueSource) {
            this.valueSource = valueSource;
        }

        public String getValueSource() {
            return valueSource;
        }
    }
}
