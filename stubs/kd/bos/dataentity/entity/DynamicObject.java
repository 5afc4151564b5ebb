// Stand-in for the host platform: a data object of an entity, its properties by name, its key under "id".
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DynamicObjectType dataEntityType;
    private transient DataEntityState dataEntityState;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(String entityName) {
        this.dataEntityType = new DynamicObjectType(entityName);
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public DataEntityState getDataEntityState() {
        if (dataEntityState == null) {
            dataEntityState = new DataEntityState();
        }
        return dataEntityState;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** A property's value; a dotted path follows the objects it names. */
    public Object get(String prop) {
        int dot = prop.indexOf('.');
        if (values.containsKey(prop) || dot < 0) {
            return values.get(prop);
        }
        DynamicObject next = (DynamicObject) values.get(prop.substring(0, dot));
        return next == null ? null : next.get(prop.substring(dot + 1));
    }

    public DynamicObject getDynamicObject(String prop) {
        return (DynamicObject) get(prop);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        return (DynamicObjectCollection) get(prop);
    }

    public BigDecimal getBigDecimal(String prop) {
        return (BigDecimal) get(prop);
    }

    public boolean getBoolean(String prop) {
        return Boolean.TRUE.equals(get(prop));
    }

    public long getLong(String prop) {
        Object value = get(prop);
        if (value instanceof String) {
            return ((String) value).isEmpty() ? 0L : Long.parseLong((String) value);
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getLong("id") : value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String prop) {
        Object value = get(prop);
        return value == null ? null : value.toString();
    }

    public Date getDate(String prop) {
        return (Date) values.get(prop);
    }

    public void set(String prop, Object value) {
        values.put(prop, value);
    }
}
