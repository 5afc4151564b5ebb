// Stand-in for the host platform: a property of a data object type: its name, caption and position.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String caption;
    private final int ordinal;

    public DynamicProperty(String name, String caption, int ordinal) {
        this.name = name;
        this.caption = caption;
        this.ordinal = ordinal;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(caption);
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public void setValue(Object entity, Object value) {
        ((DynamicObject) entity).set(name, value);
    }

    public Object getValueFast(Object entity) {
        return ((DynamicObject) entity).get(name);
    }
}
