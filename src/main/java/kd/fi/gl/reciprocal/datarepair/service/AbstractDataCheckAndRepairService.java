/*
 * Both repair entry points turn their input into record filters and run the subclass's check on
 * them. Only the failing ids are passed to the subclass's repair, so a record is changed only if
 * it still fails the check when the repair is asked for.
 */
package kd.fi.gl.reciprocal.datarepair.service;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.reciprocal.datarepair.util.ReciprocalDataRepairUtil;

/** The repairs of the checks: find what fails among the records, repair it. */
public abstract class AbstractDataCheckAndRepairService implements IDataCheckAndRepairService {
    @Override
    public String repairSelected(String checkType, List<Long> ids) {
        // The selected ids only narrow the records being checked. Any selected record that passes
        // the check is dropped before repair.
        return repairFailing(check(List.of(new QFilter("id", "in", ids))));
    }

    @Override
    public String repairByCondition(ReportQueryParam queryParam) {
        return repairFailing(check(ReciprocalDataRepairUtil.recordFilters(queryParam.getFilter())));
    }

    private String repairFailing(Set<Long> failing) {
        // When nothing fails, repair is not called and the user gets the message. Otherwise the
        // empty string tells the caller the repair ran.
        if (failing.isEmpty()) {
            return ResManager.loadKDString("没有需要修复的数据。", "AbstractDataCheckAndRepairService_0", "fi-gl-business");
        }
        repair(failing);
        return "";
    }

    /** Sets the records right. */
    protected abstract void repair(Set<Long> failing);
}
