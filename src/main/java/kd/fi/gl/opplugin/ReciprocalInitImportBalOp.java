package kd.fi.gl.opplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bd.business.vo.AssistFilterEntry;
import kd.fi.bd.enums.OrmJoinType;
import kd.fi.bd.util.FlexDynamicOrmBuildHelper;
import kd.fi.bd.util.FlexUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.reciprocal.TransBalToReciUtil;

/**
 * The importbal operation of gl_initacccurrent. Each data object carries an account and, optionally, the currency
 * and assist group to import; the org and book type come as the option variables org and bookstype. The account's
 * init rows in that scope are deleted as the delete operation does and replaced by one row per assist group and
 * currency holding the account's balance at the start of its init period (its init state's period, else the book's
 * current period).
 */
public class ReciprocalInitImportBalOp extends AbstractReciprocalInitOp {
    private static final String INIT = "gl_initacccurrent";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        long orgId = orgId();
        long bookTypeId = bookTypeId();
        AccountBookInfo book = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        for (DynamicObject carrier : e.getDataEntities()) {
            DynamicObject account = (DynamicObject) carrier.get("account");
            long accountId = account.getLong("id");
            // null means every assist group, and then no assist filter joins the scope.
            List<AssistFilterEntry> assistFilters = chosenDimensions((DynamicObject) carrier.get("assgrp"));
            DynamicObject currency = (DynamicObject) carrier.get("currency");
            List<QFilter> scope = new ArrayList<>();
            scope.add(new QFilter("org", "=", orgId));
            scope.add(new QFilter("booktype", "=", bookTypeId));
            scope.add(new QFilter("account", "in", reciprocalService.queryVersionAcctIds(orgId, accountId)));
            // With no currency given, every currency of the account is replaced.
            if (currency != null) {
                scope.add(new QFilter("currency", "=", currency.getLong("id")));
            }
            if (assistFilters != null) {
                scope.addAll(FlexDynamicOrmBuildHelper.build(INIT, assistFilters, OrmJoinType.FORCE_INNER, true).getFilters());
            }
            QFilter[] filters = scope.toArray(new QFilter[0]);
            // The old rows' records are written back and deleted before the rows go. Otherwise the
            // links to them would be lost with the rows.
            ReciprocalInitDeleteOp.removeReciprocalRecords(BusinessDataServiceHelper.load(INIT, "reciprocalrecord", filters));
            // Load and delete use the same filters, so exactly the rows whose records were removed
            // are deleted.
            DeleteServiceHelper.delete(INIT, filters);
            // The data set is closed even when building or saving the rows fails.
            try (DataSet balances = new TransBalToReciUtil().queryValidateBalDataSet(account, assistFilters, initPeriodId(orgId, bookTypeId, accountId, book),
                    currency == null ? null : new Long[] {currency.getLong("id")}, book)) {
                // Each assgrp and currency group becomes one row. For example, balances of 100 and
                // 50 in one group give a single row of 150.
                SaveServiceHelper.save(initRows(orgId, bookTypeId, account,
                        balances.groupBy(new String[] {"assgrp", "currency"}).sum("beginfor").sum("beginlocal").finish()));
            }
            getOperationResult().getSuccessPkIds().add(accountId);
        }
    }

    private static long initPeriodId(long orgId, long bookTypeId, long accountId, AccountBookInfo book) {
        DynamicObject initState = QueryServiceHelper.queryOne("gl_reci_init_state", "endinitperiod", new QFilter[] {
            new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId), new QFilter("account", "=", accountId)});
        // An endinitperiod of 0 counts as none and falls back to the book's current period.
        return initState != null && initState.getLong("endinitperiod") != 0L ? initState.getLong("endinitperiod") : book.getCurPeriodId();
    }

    /** The dimensions the assist group fills in, each with its value; null when it fills in none. */
    private static List<AssistFilterEntry> chosenDimensions(DynamicObject assgrp) {
        // A TreeMap keeps the dimensions in order of their field names.
        Map<String, Set<Object>> chosen = new TreeMap<>();
        // Assist group id 0 means none, so every group is imported.
        if (assgrp != null && assgrp.getLong("id") != 0L) {
            JSON.parseObject(assgrp.getString("value")).forEach((flexField, value) -> {
                // Empty and "0" values choose nothing and are left out.
                if (value != null && !value.toString().isEmpty() && !"0".equals(value.toString())) {
                    chosen.put(flexField, Set.of(value));
                }
            });
        }
        // null rather than an empty list, so the caller adds no assist filter.
        return chosen.isEmpty() ? null : FlexUtils.loadAssistFilterInfo(chosen);
    }

    /** One init row per group of balances, debit-positive: the balance times the account's direction. */
    private static DynamicObject[] initRows(long orgId, long bookTypeId, DynamicObject account, DataSet groups) {
        List<DynamicObject> rows = new ArrayList<>();
        // dc must parse as a number or new BigDecimal throws. A balance of 200 with dc -1 gives
        // -200.
        BigDecimal dc = new BigDecimal(account.getString("dc"));
        for (Row group : groups) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(INIT);
            row.set("org", orgId);
            row.set("booktype", bookTypeId);
            row.set("accounttable", account.getLong("accounttable_id"));
            row.set("account", account.getLong("id"));
            row.set("assgrp", group.getLong("assgrp"));
            row.set("currency", group.getLong("currency"));
            row.set("amountfor", group.getBigDecimal("beginfor").multiply(dc));
            row.set("amountlocal", group.getBigDecimal("beginlocal").multiply(dc));
            rows.add(row);
        }
        return rows.toArray(new DynamicObject[0]);
    }
}
