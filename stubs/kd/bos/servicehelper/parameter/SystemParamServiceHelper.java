// Stand-in for the host platform: an app's parameters per org, the rows of bos_sysparam (a value as text).
package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class SystemParamServiceHelper {
    /** The parameter's text, or null when the org has none. */
    public static String getParameter(String appId, long orgId, String name) {
        DynamicObject row = Query.selectOne("bos_sysparam", "value",
                new QFilter[] {new QFilter("app", "=", appId), new QFilter("org", "=", orgId), new QFilter("name", "=", name)});
        return row == null ? null : row.getString("value");
    }
}
