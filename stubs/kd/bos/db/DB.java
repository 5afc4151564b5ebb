// Stand-in for the host platform: runs plain SQL on the embedded store.
package kd.bos.db;

import kd.bos.algo.DataSet;
import kd.bos.stub.Store;

public class DB {
    /**
     * algoKey and route are ignored in this stub, unlike the host, which runs the SQL on the
     * route's database.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return Store.query(sql);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Store.query(sql, params == null ? new Object[0] : params, handler);
    }
}
