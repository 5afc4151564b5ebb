// Stand-in for the host platform: the org tree, from each org's parent (bos_org.parent); one tree serves every view type.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class OrgUnitServiceHelper {
    /** The org's parent, its parent's parent and so on up to the root. */
    public static List<Long> getAllSuperiorOrgs(String viewType, long orgId) {
        List<Long> superiors = new ArrayList<>();
        for (long id = orgId; ; ) {
            DynamicObject org = Query.selectOne("bos_org", "parent", new QFilter("id", "=", id).toArray());
            id = org == null ? 0L : org.getLong("parent");
            if (id == 0L || superiors.contains(id)) {
                return superiors;
            }
            superiors.add(id);
        }
    }
}
