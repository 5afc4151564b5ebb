// Stand-in for the host platform: the type of a data object.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityType {
    String getName();

    LocaleString getDisplayName();
}
