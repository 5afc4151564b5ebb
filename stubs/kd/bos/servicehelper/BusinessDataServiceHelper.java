// Stand-in for the host platform: loads whole data objects of an entity, and makes new ones.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {
    /** The objects that match, each loaded whole (the select list only narrows what the host would read). */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> objects = new ArrayList<>();
        try (DataSet ids = Query.select(entityName, "id", filters, "id")) {
            for (Row row : ids) {
                objects.add(Store.load(entityName, row.getLong("id")));
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.load(entityName, pk);
    }

    /** The first object that passes the filters, or null. */
    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        DynamicObject[] found = load(entityName, "id", filters);
        return found.length == 0 ? null : found[0];
    }

    /** Loads each reference property of the rows again from its id (x from x_id). */
    public static void loadRefence(DynamicObject[] rows, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        String[] names = type.getName().split("\\.");
        kd.bos.stub.Metadata meta = kd.bos.stub.Metadata.of(names[0]);
        (names.length > 1 ? meta.entries.get(names[1]) : meta.fields).forEach((field, fieldType) -> {
            if (fieldType.startsWith("basedata:")) {
                for (DynamicObject row : rows) {
                    row.set(field, Store.load(fieldType.substring("basedata:".length()), row.getLong(field + "_id")));
                }
            }
        });
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
