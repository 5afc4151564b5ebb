// Stand-in for the host platform: a column of a list's filter panel, over the list's entity.
package kd.bos.filter;

import kd.bos.entity.EntityType;

public class FilterColumn {
    private final EntityType entityType;

    public FilterColumn(EntityType entityType) {
        this.entityType = entityType;
    }

    public EntityType getEntityType() {
        return entityType;
    }
}
