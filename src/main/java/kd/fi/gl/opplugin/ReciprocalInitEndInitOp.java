package kd.fi.gl.opplugin;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The endinit operation of gl_initacccurrent. Each data object is an account (its id is the account's) with the
 * period its initialisation ends in; the org and book type come as the option variables org and bookstype. The
 * account's init state is recorded as ended, and each of its init rows without a reciprocal record gets one, dated
 * the day before the period begins, with its amounts as the balance to write off.
 */
public class ReciprocalInitEndInitOp extends AbstractReciprocalInitOp {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        long orgId = orgId();
        long bookTypeId = bookTypeId();
        for (DynamicObject state : e.getDataEntities()) {
            long accountId = state.getLong("id");
            // The account is refused if any of its versions has already ended. The error is
            // recorded and the other accounts go on.
            if (reciprocalService.existsEndInitState(orgId, bookTypeId, accountId)) {
                getOperationResult().getValidateResult().getErrors().add(ResManager.loadKDString("科目%s的往来初始化已经结束。",
                        "ReciprocalInitEndInitOp_0", "fi-gl-opplugin", state.getDynamicObject("account").getString("number")));
                continue;
            }
            long periodId = state.getDynamicObject("period").getLong("id");
            saveInitState(orgId, bookTypeId, accountId, periodId);
            Date begin = QueryServiceHelper.queryOne("bd_period", "begindate", new QFilter("id", "=", periodId).toArray()).getDate("begindate");
            // 86400000 ms is 24 hours. A period beginning at 00:00 on 1 March gives records dated
            // 28 February, or 29 in a leap year.
            Date bookedDate = new Date(begin.getTime() - 86400000L);
            // Only rows without a record (0) get one. A rerun after antiendinit, which clears the
            // links, therefore makes no duplicates.
            for (DynamicObject initRow : BusinessDataServiceHelper.load("gl_initacccurrent", "id", new QFilter[] {new QFilter("org", "=", orgId),
                    new QFilter("booktype", "=", bookTypeId), new QFilter("account", "in", reciprocalService.queryVersionAcctIds(orgId, accountId)),
                    new QFilter("reciprocalrecord", "=", 0L)})) {
                DynamicObject record = BusinessDataServiceHelper.newDynamicObject("gl_acccurrent");
                record.set("org", orgId);
                record.set("booktype", bookTypeId);
                record.set("period", periodId);
                // The row's references are copied to the record as ids, read from their _id
                // properties.
                for (String field : new String[] {"accounttable", "account", "assgrp", "currency"}) {
                    record.set(field, initRow.getLong(field + "_id"));
                }
                record.set("bizdate", bookedDate);
                record.set("bookeddate", bookedDate);
                record.set("amountfor", initRow.get("amountfor"));
                record.set("amount", initRow.get("amountlocal"));
                // The balance starts equal to the amount, with status '0'. The write-off picks
                // records with status '0' or '1'.
                record.set("amountbalfor", initRow.get("amountfor"));
                record.set("amountbal", initRow.get("amountlocal"));
                record.set("status", "0");
                // Saved first, so its primary key exists before the init row is linked to it.
                SaveServiceHelper.save(new DynamicObject[] {record});
                initRow.set("reciprocalrecord", record.getPkValue());
                SaveServiceHelper.save(new DynamicObject[] {initRow});
            }
            getOperationResult().getSuccessPkIds().add(accountId);
        }
    }

    /** The account's init state, made or updated: its table, the period, ended. */
    private static void saveInitState(long orgId, long bookTypeId, long accountId, long periodId) {
        QFilter[] filters = {new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId), new QFilter("account", "=", accountId)};
        DynamicObject[] found = BusinessDataServiceHelper.load("gl_reci_init_state", "id", filters);
        // An existing state is updated rather than another added, so repeating endinit does not
        // add a second one.
        DynamicObject initState = found.length > 0 ? found[0] : BusinessDataServiceHelper.newDynamicObject("gl_reci_init_state");
        initState.set("org", orgId);
        initState.set("booktype", bookTypeId);
        // The account must have a bd_accountview row; its table is taken from there.
        initState.set("accounttable", QueryServiceHelper.queryOne("bd_accountview", "accounttable", new QFilter("id", "=", accountId).toArray())
                .getLong("accounttable"));
        initState.set("account", accountId);
        initState.set("endinitperiod", periodId);
        initState.set("isendinit", true);
        SaveServiceHelper.save(new DynamicObject[] {initState});
    }
}
