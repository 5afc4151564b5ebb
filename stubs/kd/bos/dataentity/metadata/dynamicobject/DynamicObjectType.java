// Stand-in for the host platform: the type of a data object: an entity ("gl_voucher") or one of its entries ("gl_voucher.entries"), its properties from the metadata.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.stub.Metadata;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private LocaleString displayName;

    public DynamicObjectType(String name) {
        this.name = name;
        this.displayName = new LocaleString(name);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The type's fields, in metadata order; none for a type without metadata. */
    public PropertyCollection getProperties() {
        PropertyCollection properties = new PropertyCollection();
        if (name == null || !Metadata.exists(name.split("\\.")[0])) {
            return properties;
        }
        Metadata meta = Metadata.of(name.split("\\.")[0]);
        Map<String, String> fields = name.contains(".") ? meta.entries.get(name.split("\\.")[1]) : meta.fields;
        List<String> names = new ArrayList<>(List.of("id", "seq"));
        names.addAll(fields.keySet());
        for (String field : names) {
            properties.add(new DynamicProperty(field, meta.captions.getOrDefault(field, field), properties.size()));
        }
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        return getProperties().get(propertyName);
    }

    public static class PropertyCollection extends ArrayList<DynamicProperty> {
        public DynamicProperty get(String propertyName) {
            return stream().filter(property -> property.getName().equals(propertyName)).findFirst().orElse(null);
        }
    }
}
