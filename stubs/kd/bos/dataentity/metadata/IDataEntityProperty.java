// Stand-in for the host platform: a property (field) of an entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    int getOrdinal();

    void setValue(Object entity, Object value);
}
