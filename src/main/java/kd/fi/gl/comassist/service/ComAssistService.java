package kd.fi.gl.comassist.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.gl.comassist.model.ComAssistTable.CommonAssist;

/** What a user may see of the common assists. */
public final class ComAssistService {
    private ComAssistService() {
    }

    /**
     * The ids (the given field) of the assist's base data that any of the orgs may use; empty when its base data is
     * not kept per org, so that every value may be seen.
     */
    public static Optional<List<Long>> getDataPermIds(CommonAssist commonAssist, List<Long> orgIds, String idField) {
        // Base data without a useorg property is not assigned to orgs, so no org filter applies.
        if (EntityMetadataCache.getDataEntityType(commonAssist.valueSource).findProperty("useorg") == null) {
            return Optional.empty();
        }
        QFilter filter = null;
        for (Long orgId : orgIds) {
            QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter(commonAssist.valueSource, orgId);
            // The orgs' filters are joined with or, so an id that any one of the orgs may use is
            // kept.
            filter = filter == null ? orgFilter : filter.or(orgFilter);
        }
        List<Long> ids = new ArrayList<>();
        // One row for each base data record the joined filter lets through.
        for (DynamicObject row : QueryServiceHelper.query(commonAssist.valueSource, idField, new QFilter[] {filter})) {
            ids.add(row.getLong(idField));
        }
        return Optional.of(ids);
    }
}
