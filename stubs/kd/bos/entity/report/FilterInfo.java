// Stand-in for the host platform: the values of a report's filter form, read by the report's plug-ins.
package kd.bos.entity.report;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo {
    private final Map<String, Object> items;

    public FilterInfo(Map<String, Object> items) {
        this.items = items;
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) items.get(key);
    }

    public long getLong(String key) {
        Object value = items.get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : ((Number) value).longValue();
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(items.get(key));
    }

    public String getString(String key) {
        Object value = items.get(key);
        return value == null ? null : value.toString();
    }
}
