// Stand-in for the host platform: read-only entity queries on the embedded store.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class QueryServiceHelper {
    /**
     * The algoKey argument is ignored in this stub; the host uses it to name the DataSet it
     * returns.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return Query.select(entityName, selectFields, filters, orderBy);
    }

    /** The rows as objects whose properties are the select list's aliases. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection objects = new DynamicObjectCollection();
        objects.addAll(Query.selectObjects(entityName, selectFields, filters, orderBy));
        return objects;
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        return Query.selectOne(entityName, selectFields, filters);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return Query.exists(entityName, filters);
    }
}
