// Stand-in for the host platform: a user's permissions, granted per org by the rows of perm_userperm.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class PermissionServiceHelper {
    /** 1 when the user holds the permission item on the entity for the org (dimension DIM_ORG), else 0. */
    public static int checkPermission(long userId, String dimType, long dimId, String appId, String entityNumber, String permItemId) {
        return Query.exists("perm_userperm", grant(userId, entityNumber, permItemId).and("org", "=", dimId).toArray()) ? 1 : 0;
    }

    /** The ids of the orgs where the user holds the permission item on the entity. */
    public static List<Long> getAllPermOrgs(long userId, String entityNumber, String permItemId) {
        List<Long> orgIds = new ArrayList<>();
        try (DataSet rows = Query.select("perm_userperm", "org", grant(userId, entityNumber, permItemId).toArray(), "org")) {
            for (Row row : rows) {
                orgIds.add(row.getLong("org"));
            }
        }
        return orgIds;
    }

    private static QFilter grant(long userId, String entityNumber, String permItemId) {
        return new QFilter("user", "=", userId).and("entity", "=", entityNumber).and("permitem", "=", permItemId);
    }
}
