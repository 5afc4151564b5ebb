// Stand-in for the host platform: a list of data objects, of one type.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType dynamicObjectType;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType) {
        this.dynamicObjectType = dynamicObjectType;
    }

    /** The rows' type: the one given, else the first row's. */
    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType != null || isEmpty() ? dynamicObjectType : get(0).getDataEntityType();
    }
}
