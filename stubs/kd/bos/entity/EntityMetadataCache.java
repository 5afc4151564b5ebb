// Stand-in for the host platform: entity types by id, from the metadata.
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = new MainEntityType();
        type.setName(entityName);
        return type;
    }
}
