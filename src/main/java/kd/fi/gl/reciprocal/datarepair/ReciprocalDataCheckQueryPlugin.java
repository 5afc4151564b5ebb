/*
 * Runs the check-and-repair report. The filter's check type picks a check service. The filter's
 * org, book type, account table and periods become record filters. The check runs over those
 * records first, and the ids it returns then select which reciprocal records are read and shown.
 */
package kd.fi.gl.reciprocal.datarepair;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.reciprocal.datarepair.util.ReciprocalDataRepairUtil;

/** The query of the check-and-repair report: the records of the filter that fail the chosen check, by id. */
public class ReciprocalDataCheckQueryPlugin extends AbstractReportListDataPlugin {
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        String checkType = queryParam.getFilter().getString("checktype");
        // The check returns a set of ids, which becomes an in-filter. The columns are then read
        // fresh from gl_acccurrent and ordered by id, so the order in which the check found the
        // records is not kept.
        return QueryServiceHelper.queryDataSet(getClass().getName(), "gl_acccurrent",
                "id, org, account, voucherid, period, amountfor, amountbalfor, amount, amountbal, status", new QFilter("id", "in",
                        ReciprocalDataRepairUtil.getDataCheckAndRepairService(checkType).check(ReciprocalDataRepairUtil.recordFilters(queryParam.getFilter())))
                        .toArray(), "id");
    }
}
