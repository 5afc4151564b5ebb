package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.enums.OrmJoinType;
import kd.fi.bd.util.FlexDynamicOrmBuildHelper;
import kd.fi.bd.util.FlexUtils;

/**
 * The query of the reciprocal aging detail report: the reciprocal records (gl_acccurrent) of the chosen orgs (only
 * agingdetailorg when given), accounts and assist values, booked up to the booked date, with a balance left, whose age
 * at the expiry date (days since the business date) is in the agingrange item, "from-to" days (to empty: no end).
 * Without a voucher a row shows its own period and booked date.
 */
public class ReciprocalAgingDetailQueryPlugin extends AbstractReportListDataPlugin {
    /**
     * A record is kept when its age at the expiry date falls in agingrange; agingrange must start
     * with a whole number of days, or parsing throws.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        FilterInfo filter = queryParam.getFilter();
        List<QFilter> filters = new ArrayList<>();
        // When agingdetailorg is set, only that org is queried and the orgs list is not read.
        Object detailOrg = filter.getValue("agingdetailorg");
        Set<Long> orgIds = new HashSet<>();
        if (detailOrg != null) {
            orgIds.add(Long.valueOf(detailOrg.toString()));
        } else {
            filter.getDynamicObjectCollection("orgs").forEach(org -> orgIds.add(org.getLong("id")));
        }
        filters.add(new QFilter("org", "in", orgIds));
        Set<Long> masterIds = new HashSet<>();
        // Accounts are matched by master, so records on any version of a chosen account are kept.
        filter.getDynamicObjectCollection("account").forEach(account -> masterIds.add(account.getLong("masterid")));
        filters.add(new QFilter("account.masterid", "in", masterIds));
        filters.add(new QFilter("bookeddate", "<=", filter.getDate("bookeddate")));
        filters.add(new QFilter("amountbalfor", "<>", 0));
        Date expireDate = filter.getDate("expiredate");
        // The limit -1 keeps a trailing empty part, so "90-" gives ["90", ""]: at least 90 days,
        // with no upper end.
        String[] range = String.valueOf(filter.getValue("agingrange")).split("-", -1);
        long day = TimeUnit.DAYS.toMillis(1);
        // The range start is the least age. For example, "30-60" keeps bizdate from 60 to 30 days
        // before the expiry moment, both ends included.
        filters.add(new QFilter("bizdate", "<=", new Date(expireDate.getTime() - Long.parseLong(range[0].trim()) * day)));
        if (range.length > 1 && !range[1].isBlank()) {
            filters.add(new QFilter("bizdate", ">=", new Date(expireDate.getTime() - Long.parseLong(range[1].trim()) * day)));
        }
        Map<String, Set<Object>> dimensions = new LinkedHashMap<>();
        DynamicObjectCollection assistRows = filter.getDynamicObjectCollection("entryentity");
        // A missing assist entry is read as empty, which adds no assist filter.
        for (DynamicObject row : assistRows == null ? new DynamicObjectCollection() : assistRows) {
            if (row.getDynamicObject("fieldname") != null) {
                // Entry rows with the same dimension add to one value set. Rows with no dimension
                // chosen are skipped.
                Set<Object> values = dimensions.computeIfAbsent(row.getString("fieldname.flexfield"), k -> new HashSet<>());
                row.getDynamicObjectCollection("value").forEach(value -> values.add(value.getLong("fbasedataid_id")));
            }
        }
        if (!dimensions.isEmpty()) {
            filters.addAll(FlexDynamicOrmBuildHelper.build("gl_acccurrent", FlexUtils.loadAssistFilterInfo(dimensions), OrmJoinType.FORCE_INNER, true).getFilters());
        }
        // The booked date is returned as bookeddate1. Rows come oldest business date first, and id
        // breaks ties.
        return QueryServiceHelper.queryDataSet(getClass().getName(), "gl_acccurrent",
                "id entryid, org, account, assgrp, voucherid, period, bookeddate bookeddate1, bizdate, amountbalfor, amountbal",
                filters.toArray(new QFilter[0]), "bizdate, id");
    }
}
