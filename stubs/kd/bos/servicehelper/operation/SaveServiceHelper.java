// Stand-in for the host platform: writes data objects of an entity; a new one gets an id from the store's sequence.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject object : dataEntities) {
            Store.save(object);
        }
        return dataEntities;
    }
}
