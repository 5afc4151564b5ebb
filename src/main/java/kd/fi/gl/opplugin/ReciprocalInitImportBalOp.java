package kd.fi.gl.opplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;

/**
 * The importbal operation of gl_initacccurrent. Each data object carries an account and, optionally, the currency
 * and assist group to import; the org and book type come as the option variables org and bookstype. The account's
 * init rows in that scope are deleted as the delete operation does and replaced by one row per assist group and currency holding the account's balance at
 * the start of its init period (its init state's period, else the book's current period).
 */
public class ReciprocalInitImportBalOp extends AbstractOperationServicePlugIn {
    private static final String INIT = "gl_initacccurrent";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        long orgId = Long.parseLong(getOption().getVariableValue("org"));
        long bookTypeId = Long.parseLong(getOption().getVariableValue("bookstype"));
        AccountBookInfo book = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
        IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);
        for (DynamicObject carrier : e.getDataEntities()) {
            DynamicObject account = (DynamicObject) carrier.get("account");
            long accountId = account.getLong("id");
            List<QFilter> scope = new ArrayList<>();
            scope.add(new QFilter("org", "=", orgId));
            scope.add(new QFilter("booktype", "=", bookTypeId));
            scope.add(new QFilter("account", "in", reciprocalService.queryVersionAcctIds(orgId, accountId)));
            DynamicObject assgrp = (DynamicObject) carrier.get("assgrp");
            if (assgrp != null && assgrp.getLong("id") != 0L) {
                scope.add(new QFilter("assgrp", "in", matchingAssistGroups(assgrp.getString("value"))));
            }
            DynamicObject currency = (DynamicObject) carrier.get("currency");
            if (currency != null) {
                scope.add(new QFilter("currency", "=", currency.getLong("id")));
            }
            ReciprocalInitDeleteOp.removeReciprocalRecords(BusinessDataServiceHelper.load(INIT, "reciprocalrecord", scope.toArray(new QFilter[0])));
            DeleteServiceHelper.delete(INIT, scope.toArray(new QFilter[0]));
            scope.add(new QFilter("period", "=", initPeriodId(orgId, bookTypeId, accountId, book)));
            SaveServiceHelper.save(initRows(orgId, bookTypeId, account, scope));
            getOperationResult().getSuccessPkIds().add(accountId);
        }
    }

    private static long initPeriodId(long orgId, long bookTypeId, long accountId, AccountBookInfo book) {
        DynamicObject initState = QueryServiceHelper.queryOne("gl_reci_init_state", "endinitperiod", new QFilter[] {
            new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId), new QFilter("account", "=", accountId)});
        return initState != null && initState.getLong("endinitperiod") != 0L ? initState.getLong("endinitperiod") : book.getCurPeriodId();
    }

    /** One init row per assist group and currency, with the summed beginning balances of the rows in scope. */
    private static DynamicObject[] initRows(long orgId, long bookTypeId, DynamicObject account, List<QFilter> scope) {
        Map<List<Long>, BigDecimal[]> sums = new LinkedHashMap<>();
        try (DataSet balances = QueryServiceHelper.queryDataSet(ReciprocalInitImportBalOp.class.getName(), "gl_balance",
                "assgrp, currency, beginfor, beginlocal", scope.toArray(new QFilter[0]), "assgrp, currency")) {
            for (Row row : balances) {
                BigDecimal[] sum = sums.computeIfAbsent(List.of(row.getLong("assgrp"), row.getLong("currency")),
                        k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
                sum[0] = sum[0].add((BigDecimal) row.get("beginfor"));
                sum[1] = sum[1].add((BigDecimal) row.get("beginlocal"));
            }
        }
        List<DynamicObject> rows = new ArrayList<>();
        sums.forEach((key, sum) -> {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(INIT);
            row.set("org", orgId);
            row.set("booktype", bookTypeId);
            row.set("accounttable", account.getLong("accounttable_id"));
            row.set("account", account.getLong("id"));
            row.set("assgrp", key.get(0));
            row.set("currency", key.get(1));
            row.set("amountfor", sum[0]);
            row.set("amountlocal", sum[1]);
            rows.add(row);
        });
        return rows.toArray(new DynamicObject[0]);
    }

    /** The assist groups that hold every dimension value the flex value fills in. */
    private static Set<Long> matchingAssistGroups(String flexValue) {
        Set<Long> groups = null;
        for (Map.Entry<String, Object> dimension : JSON.parseObject(flexValue).entrySet()) {
            Object value = dimension.getValue();
            if (value == null || value.toString().isEmpty() || "0".equals(value.toString())) {
                continue;
            }
            Set<Long> withValue = new HashSet<>();
            try (DataSet found = QueryServiceHelper.queryDataSet(ReciprocalInitImportBalOp.class.getName(), "gl_assist_bd", "hg",
                    new QFilter("asstype", "=", dimension.getKey()).and("assval", "=", Long.valueOf(value.toString())).toArray(), null)) {
                found.forEach(row -> withValue.add(row.getLong("hg")));
            }
            if (groups == null) {
                groups = withValue;
            } else {
                groups.retainAll(withValue);
            }
        }
        return groups == null ? new HashSet<>() : groups;
    }
}
