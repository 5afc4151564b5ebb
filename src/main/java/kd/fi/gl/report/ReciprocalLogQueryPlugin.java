/*
 * Finds the reciprocal records (gl_acccurrent) that match the report filter, then reads the
 * write-off log rows (gl_reciprocal_log) on which each record is the buyer side and those on which
 * it is the write-off side, and merges the two. SIDE is formatted once per side, so both DataSets
 * get the same column names in the same order before union. The record's own fields always come
 * out under id, org, accountid and its amounts, while the other side gives only its voucher. The
 * merged rows are sorted by record id, then by log id.
 */
package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.enums.OrmJoinType;
import kd.fi.bd.util.FlexDynamicOrmBuildHelper;
import kd.fi.bd.util.FlexUtils;

/**
 * The query of the write-off log report: for each reciprocal record (gl_acccurrent) of the filter (org, book type,
 * periods, the chosen accounts' masters, currency, the flex filters' assist values, and the custom parameter
 * acccurrent), one row per write-off log row it is on, ordered by record and log: the record (id, org, accountid,
 * its voucher as buyervoucherid, its amounts as reciprocalfor / reciprocallocal), the counterpart's voucher as
 * writeoffvoucherid and the amounts written off.
 */
public class ReciprocalLogQueryPlugin extends AbstractReportListDataPlugin {
    /**
     * %1$s is the side the record stands on and %2$s the counterpart, so format(SIDE,
     * "writeoffentry", "buyerentry") yields "writeoffentry id, writeoffentry.org org, ...,
     * buyerentry.voucherid writeoffvoucherid, ...". writeofffor, writeofflocal and id are columns
     * of the log row itself.
     */
    private static final String SIDE = "%1$s id, %1$s.org org, %1$s.account accountid, %1$s.voucherid buyervoucherid, %2$s.voucherid writeoffvoucherid, "
            + "%1$s.amountfor reciprocalfor, %1$s.amount reciprocallocal, writeofffor, writeofflocal, id logid";

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        // The record conditions are on gl_acccurrent fields, so they are turned into a plain id
        // set here, which the two log queries then match on their buyerentry and writeoffentry
        // columns.
        Set<Long> recordIds = new HashSet<>();
        QueryServiceHelper.query("gl_acccurrent", "id", recordFilters(queryParam).toArray(new QFilter[0]), null).forEach(row -> recordIds.add(row.getLong("id")));
        DataSet asBuyer = QueryServiceHelper.queryDataSet(getClass().getName(), "gl_reciprocal_log", String.format(SIDE, "buyerentry", "writeoffentry"),
                new QFilter("buyerentry", "in", recordIds).toArray(), null);
        DataSet asWriteOff = QueryServiceHelper.queryDataSet(getClass().getName(), "gl_reciprocal_log", String.format(SIDE, "writeoffentry", "buyerentry"),
                new QFilter("writeoffentry", "in", recordIds).toArray(), null);
        // A log row whose buyer and write-off entries are both in recordIds comes out twice, once
        // under each record's id.
        return asBuyer.union(asWriteOff).orderBy(new String[] {"id", "logid"});
    }

    /**
     * Org, book type and the start and end period bounds are always applied; account, currency,
     * record and flex conditions are added only when the filter or parameters carry them.
     */
    private static List<QFilter> recordFilters(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        long orgId = filter.getLong("org");
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", orgId));
        filters.add(new QFilter("booktype", "=", filter.getLong("booktype")));
        filters.add(new QFilter("period", ">=", filter.getLong("startperiod")));
        filters.add(new QFilter("period", "<=", filter.getLong("endperiod")));
        DynamicObjectCollection accounts = (DynamicObjectCollection) filter.getValue("account");
        // With no account chosen, no account condition is added, so records of every account pass.
        if (accounts != null && !accounts.isEmpty()) {
            Set<Long> masterIds = new HashSet<>();
            accounts.forEach(account -> masterIds.add(account.getLong("masterid")));
            filters.add(new QFilter("account.masterid", "in", masterIds));
        }
        filters.add(ReportUtils.getCurrencyFilter(filter));
        // The opener's custom parameter acccurrent, when set, narrows the report to that one
        // record on top of the other conditions.
        Object record = queryParam.getCustomParam().get("acccurrent");
        if (record != null) {
            filters.add(new QFilter("id", "=", record));
        }
        if (!filter.getFlexFilterItems().isEmpty()) {
            Map<String, Set<Object>> values = new LinkedHashMap<>();
            // Flex items with the same property name merge their values into one set; each item's
            // value must be a Set, or the cast throws.
            for (FilterItemInfo item : filter.getFlexFilterItems()) {
                values.computeIfAbsent(item.getPropName(), k -> new HashSet<>()).addAll((Set<?>) item.getValue());
            }
            filters.addAll(FlexDynamicOrmBuildHelper.build("gl_acccurrent", FlexUtils.loadAssistFilterInfo(values), OrmJoinType.FORCE_INNER, true).getFilters());
        }
        return filters;
    }
}
