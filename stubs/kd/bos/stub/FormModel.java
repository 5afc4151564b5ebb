// Stand-in for the host platform: the data model of an open form, its values converted by the field types in the metadata.
package kd.bos.stub;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class FormModel implements IDataModel {
    private final Metadata form;
    private final FormView view;
    private final Map<String, Object> values = new LinkedHashMap<>();

    FormModel(Metadata form, FormView view) {
        this.form = form;
        this.view = view;
        form.fields.keySet().forEach(field -> values.put(field, null));
    }

    Map<String, Object> values() {
        return values;
    }

    @Override
    public Object getValue(String key) {
        type(key);
        return values.get(key);
    }

    /** Sets a field from a typed value or from the text a user types: an id for basedata, true or 1 for a boolean, null. */
    @Override
    public void setValue(String key, Object value) {
        Object converted = convert(key, "null".equals(value) ? null : value);
        values.put(key, converted);
        view.effect("value " + key + " = " + FormView.display(converted));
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
        String refEntity = form.refEntity(key);
        if (refEntity != null) {
            return Store.load(refEntity, Long.valueOf(text));
        }
        return type.equals("boolean") ? "1".equals(text) || "true".equals(text) : text;
    }
}
