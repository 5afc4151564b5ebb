// Stand-in for the host platform: deletes the data objects of an entity that pass the filters.
package kd.bos.servicehelper.operation;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;
import kd.bos.stub.Store;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        try (DataSet ids = Query.select(entityName, "id", filters, null)) {
            for (Row row : ids) {
                count += Store.delete(entityName, row.getLong("id"));
            }
        }
        return count;
    }
}
