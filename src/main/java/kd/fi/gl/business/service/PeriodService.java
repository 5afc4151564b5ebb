package kd.fi.gl.business.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Accounting periods. */
public final class PeriodService {
    private PeriodService() {
    }

    /** The last day of the period, or null when there is no such period. */
    public static Date getEndDate(long periodId) {
        // Queried on every call. An unknown id gives null rather than throwing.
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "enddate", new QFilter("id", "=", periodId).toArray());
        return period == null ? null : period.getDate("enddate");
    }
}
