package kd.fi.gl.reciprocal.datarepair.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.enums.ReciprocalDataRepairEnum;
import kd.fi.gl.reciprocal.datarepair.service.IDataCheckAndRepairService;
import kd.fi.gl.reciprocal.datarepair.service.RecordBalanceCheckService;
import kd.fi.gl.reciprocal.datarepair.service.RecordVoucherCheckService;

/** The check-and-repair services and the orgs they serve. */
public final class ReciprocalDataRepairUtil {
    private ReciprocalDataRepairUtil() {
    }

    /** The service of a check type's code. */
    public static IDataCheckAndRepairService getDataCheckAndRepairService(String checkType) {
        // Any other code, including an unknown one or null, gets the voucher check.
        return ReciprocalDataRepairEnum.getDataRepairEnumByCode(checkType) == ReciprocalDataRepairEnum.BALANCE
                ? new RecordBalanceCheckService() : new RecordVoucherCheckService();
    }

    /** The orgs that keep books, and so reciprocal records, by id. */
    public static List<Long> getAllOrgPkList() {
        Set<Long> orgIds = new LinkedHashSet<>();
        // Books are read ordered by org. The LinkedHashSet keeps that order and lists an org with
        // several books once.
        QueryServiceHelper.query("gl_accountbook", "org", null, "org").forEach(book -> orgIds.add(book.getLong("org")));
        return new ArrayList<>(orgIds);
    }

    /** The records of the report's filter: org, book type, account table when chosen, periods. */
    public static List<QFilter> recordFilters(FilterInfo filter) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", filter.getLong("org")));
        filters.add(new QFilter("booktype", "=", filter.getLong("booktype")));
        // A value of 0 means no account table was chosen, so no condition is added.
        if (filter.getLong("accounttable") != 0L) {
            filters.add(new QFilter("accounttable", "=", filter.getLong("accounttable")));
        }
        // Both period bounds are inclusive and are compared as ids.
        filters.add(new QFilter("period", ">=", filter.getLong("startperiod")));
        filters.add(new QFilter("period", "<=", filter.getLong("endperiod")));
        return filters;
    }
}
