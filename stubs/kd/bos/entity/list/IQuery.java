// Stand-in for the host platform: a way of reading a list's rows.
package kd.bos.entity.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IQuery {
    DynamicObjectCollection getData(QueryBuilder queryBuilder);

    QueryResult getQueryResult();
}
