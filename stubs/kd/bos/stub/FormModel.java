// Stand-in for the host platform: the data model of an open form, its values converted by the field types in the metadata.
package kd.bos.stub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormModel implements IDataModel {
    private final Metadata form;
    private final FormView view;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private int initLevel;

    FormModel(Metadata form, FormView view) {
        this.form = form;
        this.view = view;
        form.fields.keySet().forEach(field -> values.put(field, null));
    }

    Map<String, Object> values() {
        return values;
    }

    /** A field's value; x_id is the id of the object a reference field x holds, null when it holds none. */
    @Override
    public Object getValue(String key) {
        if (!form.fields.containsKey(key) && key.endsWith("_id")) {
            Object object = getValue(key.substring(0, key.length() - 3));
            return object == null ? null : ((DynamicObject) object).getPkValue();
        }
        type(key);
        return values.get(key);
    }

    /** Sets a field from a typed value or from the text a user types: an id for a reference, true or 1 for a boolean, null; a change fires propertyChanged. */
    @Override
    public void setValue(String key, Object value) {
        Object converted = convert(key, "null".equals(value) ? null : value);
        Object old = values.put(key, converted);
        if (Objects.equals(identity(old), identity(converted))) {
            return;
        }
        view.effect("value " + key + " = " + FormView.display(converted));
        if (initLevel == 0) {
            PropertyChangedArgs args = new PropertyChangedArgs(() -> key, new ChangeData[] {new ChangeData(converted, old)});
            view.plugins.forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    private static Object identity(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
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

    private Object convert(String key, Object value) {
        String type = type(key);
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        String text = value.toString();
        if (type.equals("flex")) {
            return Store.loadFlex(Long.valueOf(text));
        }
        String refEntity = form.refEntity(key);
        if (refEntity != null) {
            return Store.load(refEntity, Long.valueOf(text));
        }
        return type.equals("boolean") ? "1".equals(text) || "true".equals(text) : text;
    }
}
