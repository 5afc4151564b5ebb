// Stand-in for the host platform: an entity's type from its metadata.
package kd.bos.servicehelper;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.stub.Metadata;

public class MetadataServiceHelper {
    /** A base data type for an entity with a name field, else a plain one. */
    public static EntityType getDataEntityType(String entityName) {
        return Metadata.of(entityName).fields.containsKey("name") ? new BasedataEntityType(entityName) : new EntityType(entityName);
    }
}
