// Stand-in for the host platform: the data model of an open form, its values converted by the field types in the metadata.
package kd.bos.stub;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormModel implements IDataModel {
    private final Metadata form;
    private final FormView view;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private int initLevel;
    private final Map<String, Integer> currentRows = new java.util.HashMap<>();

    FormModel(Metadata form, FormView view) {
        this.form = form;
        this.view = view;
        form.fields.forEach((field, type) -> values.put(field, Store.isMultiple(type) ? new DynamicObjectCollection() : null));
        form.entries.keySet().forEach(entry -> values.put(entry, new DynamicObjectCollection()));
    }

    Map<String, Object> values() {
        return values;
    }

    /** A field's value; x_id is the id of the object a reference field x holds, 0 when it holds none. */
    @Override
    public Object getValue(String key) {
        if (!form.fields.containsKey(key) && key.endsWith("_id")) {
            Object object = getValue(key.substring(0, key.length() - 3));
            return object == null ? (Object) 0L : ((DynamicObject) object).getPkValue();
        }
        type(key);
        return values.get(key);
    }

    /** Sets a field from a typed value or from the text a user types: an id for a reference, true or 1 for a boolean, null; a change fires propertyChanged. */
    @Override
    public void setValue(String key, Object value) {
        Object converted = convert(type(key), "null".equals(value) ? null : value);
        changed(key, values.put(key, converted), converted, key);
    }

    /** Sets a field of an entry row; the user adds the rows up to it when it has none. */
    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = form.entries.entrySet().stream().filter(e -> e.getValue().containsKey(key)).map(Map.Entry::getKey).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entry field " + key + " on " + form.id));
        if (rowIndex >= getEntryEntity(entry).size()) {
            batchCreateNewEntryRow(entry, rowIndex + 1 - getEntryEntity(entry).size());
        }
        DynamicObject row = getEntryRowEntity(entry, rowIndex);
        Object converted = convert(form.entries.get(entry).get(key), "null".equals(value) ? null : value);
        Object old = row.get(key);
        row.set(key, converted);
        changed(key, old, converted, key + "[" + rowIndex + "]");
    }

    private void changed(String key, Object old, Object converted, String shown) {
        if (Objects.equals(identity(old), identity(converted))) {
            return;
        }
        view.effect("value " + shown + " = " + FormView.display(converted));
        if (initLevel == 0) {
            PropertyChangedArgs args = new PropertyChangedArgs(() -> key, new ChangeData[] {new ChangeData(converted, old)});
            view.plugins.forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    /** What a value is compared by: an object's id, the ids of a multi-basedata value. */
    private static Object identity(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(row -> row.get("fbasedataid_id")).toList();
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** The form's data as one object of its type, its fields and entries by name. */
    @Override
    public DynamicObject getDataEntity() {
        DynamicObject data = new DynamicObject(form.id);
        values.forEach(data::set);
        return data;
    }

    @Override
    public IDataEntityType getDataEntityType() {
        return new EntityType(form.id);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return (DynamicObjectCollection) values.get(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return getEntryEntity(entryKey).get(rowIndex);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, int count) {
        for (int i = 0; i < count; i++) {
            DynamicObject row = new DynamicObject();
            form.entries.get(entryKey).forEach((field, type) -> row.set(field, Store.isMultiple(type) ? new DynamicObjectCollection() : null));
            getEntryEntity(entryKey).add(row);
        }
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }

    private String type(String key) {
        String type = form.fields.get(key);
        if (type == null) {
            throw new IllegalArgumentException("no field " + key + " on " + form.id);
        }
        return type;
    }

    /** A reference takes an id (or its object); typed text becomes the field's type; an empty multi-basedata value is an empty collection. */
    static Object convert(String type, Object value) {
        if (value == null && Store.isMultiple(type)) {
            return new DynamicObjectCollection();
        }
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        String text = value.toString();
        if (Store.isMultiple(type)) {
            Long[] ids = value instanceof Long[] ? (Long[]) value : Arrays.stream(text.split(",")).map(Long::valueOf).toArray(Long[]::new);
            return Store.loadMultiple(null, type, null, ids);
        }
        if (type.equals("flex")) {
            return Store.loadFlex(Long.valueOf(text));
        }
        if (type.startsWith("basedata:")) {
            return Store.load(type.substring("basedata:".length()), Long.valueOf(text));
        }
        if (!(value instanceof String)) {
            return value;
        }
        switch (type) {
            case "boolean": return "1".equals(text) || "true".equals(text);
            case "decimal": return new BigDecimal(text);
            case "long": return Long.valueOf(text);
            case "int": return Integer.valueOf(text);
            case "date": return new java.util.Date(Date.valueOf(text).getTime());
            default: return text;
        }
    }
}
