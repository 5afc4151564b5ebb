// Stand-in for the host platform: the values of a report's filter form, read by the report's plug-ins.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo {
    private final Map<String, FilterItemInfo> items = new LinkedHashMap<>();
    private List<FilterItemInfo> flexFilterItems = new ArrayList<>();

    /** A filter of these values; an empty multi-select value is no value, a multi-select base-data value the chosen objects. */
    public FilterInfo(Map<String, Object> values) {
        values.forEach((key, value) -> addFilterItem(key, value instanceof kd.bos.dataentity.entity.DynamicObjectCollection
                && ((List<?>) value).isEmpty() ? null : baseData(value)));
    }

    /** The base-data objects of a multi-select base-data field's rows; any other value as it is. */
    private static Object baseData(Object value) {
        if (value instanceof kd.bos.dataentity.entity.DynamicObjectCollection rows && rows.stream().allMatch(row -> row.get("fbasedataid_id") != null)) {
            kd.bos.dataentity.entity.DynamicObjectCollection objects = new kd.bos.dataentity.entity.DynamicObjectCollection();
            rows.forEach(row -> objects.add(row.getDynamicObject("fbasedataid")));
            return objects;
        }
        return value;
    }

    public void addFilterItem(String key, Object value) {
        items.put(key, new FilterItemInfo(key, value, "="));
    }

    public List<FilterItemInfo> getFilterItems() {
        return new ArrayList<>(items.values());
    }

    public FilterItemInfo getFilterItem(String key) {
        return items.get(key);
    }

    private Object value(String key) {
        FilterItemInfo item = items.get(key);
        return item == null ? null : item.getValue();
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) value(key);
    }

    /** A number, or the id of an object. */
    public long getLong(String key) {
        Object value = value(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : ((Number) value).longValue();
    }

    public java.util.Date getDate(String key) {
        return (java.util.Date) value(key);
    }

    public kd.bos.dataentity.entity.DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (kd.bos.dataentity.entity.DynamicObjectCollection) value(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(value(key));
    }

    public String getString(String key) {
        Object value = value(key);
        return value == null ? null : value.toString();
    }

    public Object getValue(String key) {
        return value(key);
    }

    public List<FilterItemInfo> getFlexFilterItems() {
        return flexFilterItems;
    }

    public void setFlexFilterItems(List<FilterItemInfo> flexFilterItems) {
        this.flexFilterItems = flexFilterItems;
    }
}
