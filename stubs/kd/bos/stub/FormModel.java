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
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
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
        form.entries.keySet().forEach(entry -> values.put(entry, new DynamicObjectCollection(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(form.id + "." + entry))));
    }

    Map<String, Object> values() {
        return values;
    }

    /** A field's value; x_id is the id of the object a reference field x holds, 0 when it holds none. */
    @Override
    public Object getValue(String key) {
        if (key.equals("id") && !form.fields.containsKey(key)) {
            return values.get("id");
        }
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
        changed(key, values.put(key, converted), converted, key, 0);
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
        String type = form.entries.get(entry).get(key);
        if (Store.isReference(type)) {
            row.set(key + "_id", converted == null ? 0L : ((DynamicObject) converted).getPkValue());
        }
        changed(key, old, converted, key + "[" + rowIndex + "]", rowIndex);
    }

    private void changed(String key, Object old, Object converted, String shown, int rowIndex) {
        if (Objects.equals(identity(old), identity(converted))) {
            return;
        }
        view.effect("value " + shown + " = " + FormView.display(converted));
        if (initLevel == 0) {
            PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(key, form.captions.getOrDefault(key, key), 0),
                    new ChangeData[] {new ChangeData(converted, old, rowIndex)});
            view.plugins.forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    /** What a value is compared by: an object's id, the ids of a multi-basedata value. */
    private static Object identity(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(row -> row.get("fbasedataid_id")).toList();
        }
        if (value instanceof java.math.BigDecimal) {
            return ((java.math.BigDecimal) value).stripTrailingZeros();
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** The form's data as one object of its type, its fields and entries by name. */
    @Override
    public DynamicObject getDataEntity() {
        DynamicObject data = new DynamicObject(form.id);
        values.forEach(data::set);
        data.set("id", values.get("id"));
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

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    /** A bill's saved data, shown without change events. */
    void load(DynamicObject data) {
        form.fields.keySet().forEach(field -> values.put(field, data.get(field)));
        values.put("id", data.getPkValue());
        form.entries.keySet().forEach(entry -> values.put(entry, data.get(entry)));
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return getDataEntity();
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /** The rows an entry page holds: 100, or the form's pagesize. */
    @Override
    public int getEntryPageSize() {
        return form.entryPageSize;
    }

    @Override
    public Object getContextVariable(String key) {
        // Always null in this stub; the host gives back the value stored under the key with
        // putContextVariable.
        return null;
    }

    @Override
    public kd.bos.dataentity.entity.EntryInfo getEntryPageInfo(String entryKey) {
        return new kd.bos.dataentity.entity.EntryInfo(0);
    }

    @Override
    public void createNewEntryRow(String entryKey) {
        batchCreateNewEntryRow(entryKey, 1);
        view.effect("new row " + entryKey + "[" + (getEntryRowCount(entryKey) - 1) + "]");
    }

    void deleteEntryRows(String entryKey, int[] rows) {
        for (int i = rows.length - 1; i >= 0; i--) {
            getEntryEntity(entryKey).remove(rows[i]);
        }
        view.effect("deleted rows " + entryKey + java.util.Arrays.toString(rows));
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
            DynamicObject row = new DynamicObject(form.id + "." + entryKey);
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
