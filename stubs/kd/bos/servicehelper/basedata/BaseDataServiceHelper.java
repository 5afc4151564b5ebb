// Stand-in for the host platform: which base data an org may use: rows of its own (useorg) or shared (useorg 0); base data without useorg is shared.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Metadata;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        if (!Metadata.of(entityName).fields.containsKey("useorg")) {
            return new QFilter("id", "not in", List.of());
        }
        return new QFilter("useorg", "in", List.of(orgId, 0L));
    }
}
