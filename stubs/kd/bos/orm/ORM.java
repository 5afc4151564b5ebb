// Stand-in for the host platform: queries under entity types registered for the call; the stand-in's query reads the entity's fields from its metadata, so a registered type adds nothing here.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public void setDataEntityType(String entityName, MainEntityType type) {
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return Query.select(entityName, selectFields, filters, null);
    }
}
