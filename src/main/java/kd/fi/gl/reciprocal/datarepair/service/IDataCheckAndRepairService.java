package kd.fi.gl.reciprocal.datarepair.service;

import java.util.List;
import java.util.Set;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/** One check of the reciprocal records (gl_acccurrent) and its repair. */
public interface IDataCheckAndRepairService {
    /** The ids of the records that pass the filters and fail the check. */
    Set<Long> check(List<QFilter> recordFilters);

    /** Repairs those of the records that fail the check; a message when none does, else empty. */
    String repairSelected(String checkType, List<Long> ids);

    /** Repairs every record of the report's filter that fails the check; empty, or a message. */
    String repairByCondition(ReportQueryParam queryParam);
}
