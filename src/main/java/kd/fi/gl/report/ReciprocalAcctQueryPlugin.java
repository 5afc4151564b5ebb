package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The query of the reciprocal write-off report: the reciprocal records (gl_acccurrent) of the filter's org, book type
 * and periods, of the chosen accounts' masters (all when none), in the chosen currency (basecurrency: the book's;
 * allcurrency or none: all), by account number and booked date. The org is returned under the column the form names
 * as flexorgidfield.
 */
public class ReciprocalAcctQueryPlugin extends AbstractReportListDataPlugin {
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        FilterInfo filter = queryParam.getFilter();
        long orgId = filter.getLong("org");
        long bookTypeId = filter.getLong("booktype");
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", orgId));
        filters.add(new QFilter("booktype", "=", bookTypeId));
        filters.add(new QFilter("period", ">=", filter.getLong("startperiod")));
        filters.add(new QFilter("period", "<=", filter.getLong("endperiod")));
        // Null or empty means all accounts.
        DynamicObjectCollection accounts = (DynamicObjectCollection) filter.getValue("account");
        if (accounts != null && !accounts.isEmpty()) {
            // Chosen accounts are reduced to their masters, so every version of an account
            // matches. Two versions of one master give one id.
            Set<Long> masterIds = new HashSet<>();
            for (DynamicObject account : accounts) {
                masterIds.add(account.getLong("masterid"));
            }
            filters.add(new QFilter("account.masterid", "in", masterIds));
        }
        filters.add(ReportUtils.getCurrencyFilter(filter));
        // A form may name the org column through flexorgidfield; without it the column is
        // flexorgid.
        String orgColumn = (String) queryParam.getCustomParam().getOrDefault("flexorgidfield", "flexorgid");
        // Aliases such as entryid and accountno are the column names the report reads. id is
        // sorted last so records with the same account and date keep a fixed order.
        return QueryServiceHelper.queryDataSet(getClass().getName(), "gl_acccurrent",
                "id entryid, voucherid, voucherentry, account accountno, account.name accountname, assgrp, status, amountfor, amountbalfor, amount, amountbal, org "
                        + orgColumn, filters.toArray(new QFilter[0]), "account.number, bookeddate, id");
    }
}
