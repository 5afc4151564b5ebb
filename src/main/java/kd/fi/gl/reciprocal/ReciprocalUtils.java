package kd.fi.gl.reciprocal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.util.GLUtil;

/** Reciprocal-account helpers shared by the write-off forms. */
public final class ReciprocalUtils {
    /**
     * Form id of the write-off schemes; used both for the base-data filter and for loading each
     * scheme.
     */
    private static final String SCHEME = "gl_reciprocal_scheme";

    private ReciprocalUtils() {
    }

    /**
     * The enabled write-off schemes the org may use for the account table, of the scheme type ('1' manual, '2'
     * automatic), by number; with account masters, only those listing one of them, with currencies, only those of one
     * of them.
     */
    public static DynamicObject[] querySchemes(Long orgId, Long accountTableId, List<Long> accountMasterIds, List<Long> currencyIds, String schemeType) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(BaseDataServiceHelper.getBaseDataFilter(SCHEME, orgId));
        filters.add(new QFilter("enable", "=", true));
        filters.add(new QFilter("accounttable", "=", accountTableId));
        filters.add(new QFilter("schemetype", "=", schemeType));
        // Null skips the condition; a non-null list, even an empty one, always adds it.
        if (accountMasterIds != null) {
            filters.add(new QFilter("account.fbasedataid.masterid", "in", accountMasterIds));
        }
        if (currencyIds != null) {
            filters.add(new QFilter("currency", "in", currencyIds));
        }
        // Keeps the query's number order and holds each scheme id once, even if the query returns
        // it more than once.
        Set<Long> ids = new LinkedHashSet<>();
        // Try-with-resources closes the DataSet before the schemes are loaded.
        try (DataSet found = QueryServiceHelper.queryDataSet(ReciprocalUtils.class.getName(), SCHEME, "id", filters.toArray(new QFilter[0]), "number")) {
            found.forEach(row -> ids.add(row.getLong("id")));
        }
        List<DynamicObject> schemes = new ArrayList<>();
        for (Long id : ids) {
            schemes.add(BusinessDataServiceHelper.loadSingleFromCache(id, SCHEME));
        }
        return schemes.toArray(new DynamicObject[0]);
    }

    /**
     * Writes back a reciprocal record: its write-off log rows are removed and each counterpart's balance and status
     * restored. A log row's writeofffor / writeofflocal is the amount taken off the buyer entry, in the buyer's sign;
     * the write-off entry was moved by the same amount the other way.
     */
    public static void unWriteOff(long recordId) {
        QFilter logFilter = new QFilter("buyerentry", "=", recordId).or(new QFilter("writeoffentry", "=", recordId));
        try (DataSet logs = QueryServiceHelper.queryDataSet(ReciprocalUtils.class.getName(), "gl_reciprocal_log",
                "buyerentry, writeoffentry, writeofffor, writeofflocal", logFilter.toArray(), null)) {
            for (Row log : logs) {
                // If the record is this row's write-off entry, the counterpart is the buyer, which
                // had the amount taken off, so it is added back. Otherwise the counterpart is the
                // write-off entry, which moved the other way, so it is subtracted. Example:
                // writeofffor 30 and a buyer balance of 70 give 100 again.
                boolean counterpartIsBuyer = log.getLong("writeoffentry") == recordId;
                BigDecimal sign = counterpartIsBuyer ? BigDecimal.ONE : BigDecimal.ONE.negate();
                long counterpartId = counterpartIsBuyer ? log.getLong("buyerentry") : log.getLong("writeoffentry");
                for (DynamicObject counterpart : BusinessDataServiceHelper.load("gl_acccurrent", "amountfor,amountbalfor,amountbal",
                        new QFilter("id", "=", counterpartId).toArray())) {
                    BigDecimal balanceFor = ((BigDecimal) counterpart.get("amountbalfor")).add(sign.multiply((BigDecimal) log.get("writeofffor")));
                    counterpart.set("amountbalfor", balanceFor);
                    counterpart.set("amountbal", ((BigDecimal) counterpart.get("amountbal")).add(sign.multiply((BigDecimal) log.get("writeofflocal"))));
                    // Status follows the restored foreign balance, not the local one.
                    counterpart.set("status", status((BigDecimal) counterpart.get("amountfor"), balanceFor));
                    SaveServiceHelper.save(new DynamicObject[] {counterpart});
                }
            }
        }
        // Runs after every counterpart is saved and uses the same filter, so the log rows on both
        // sides go. Only counterparts are written back here; the record's own balance is left as
        // it is.
        DeleteServiceHelper.delete("gl_reciprocal_log", logFilter.toArray());
    }

    /** '0' nothing written off, '2' all of it, '1' part. */
    public static String status(BigDecimal amount, BigDecimal balance) {
        // Zero is tested first, so an amount of 0 with a balance of 0 gives '2', not '0'.
        // compareTo ignores scale, so 100 equals 100.00. Example: amount 100 with balance 100
        // gives '0', with 40 gives '1', with 0 gives '2'.
        return balance.signum() == 0 ? "2" : balance.compareTo(amount) == 0 ? "0" : "1";
    }

    /** An amount's direction: 1 positive, -1 negative, 0 for zero. */
    public static int getAmountSignType(BigDecimal amount) {
        return amount.signum();
    }

    /** Puts in the model's account the first leaf reciprocal account by number of the table, still valid, whose initialisation ended by the period; clears it when there is none. */
    public static void setAccount(IDataModel model, Set<Long> orgIds, long accountTableId, Long bookTypeId, Long periodId) {
        IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);
        DynamicObjectCollection accounts = QueryServiceHelper.query("bd_accountview", "id", new QFilter[] {
            new QFilter("isleaf", "=", true), new QFilter("accheck", "=", true), new QFilter("accounttable", "=", accountTableId),
            new QFilter("enddate", ">=", GLUtil.getEndDate()), reciprocalService.queryEndInitFilter(orgIds, bookTypeId, accountTableId, periodId, null)},
            "number");
        // Takes the first account by number; with no match the field is set to null.
        model.setValue("account", accounts.isEmpty() ? null : new Long[] {accounts.get(0).getLong("id")});
    }
}
