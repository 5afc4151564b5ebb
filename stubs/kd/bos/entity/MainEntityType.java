// Stand-in for the host platform: an entity type built at run time from registered properties; its instances start with them unset.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.LongProp;

public class MainEntityType extends EntityType {
    private final List<String> properties = new ArrayList<>();

    public MainEntityType() {
        super(null);
    }

    public void registerSimpleProperty(LongProp property) {
        properties.add(property.getName());
    }

    public void registerProperty(String name, Class<?> propertyType, Object defaultValue, boolean nullable) {
        properties.add(name);
    }

    /** A property of the entity or of one of its entries. */
    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty findProperty(String propertyName) {
        kd.bos.dataentity.metadata.dynamicobject.DynamicProperty property = getProperty(propertyName);
        kd.bos.stub.Metadata meta = kd.bos.stub.Metadata.of(getName());
        return property != null ? property : meta.entries.keySet().stream().map(entry -> new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(
                getName() + "." + entry).getProperty(propertyName)).filter(java.util.Objects::nonNull).findFirst().orElse(null);
    }

    public Object createInstance() {
        DynamicObject object = new DynamicObject(getName());
        properties.forEach(property -> object.set(property, null));
        return object;
    }
}
