package kd.fi.gl.opplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.cache.DistributeCache;
import kd.fi.gl.reciprocal.ReciprocalUtils;

/**
 * The reciprocal_writeoff operation of gl_reci_autowriteoff: automatic write-off within the option variables' org,
 * booktype, startperiod, endperiod, accounttable and accountmater (the account masters, Base64). The records with
 * something left to write off (status '0' or '1') are paired within one account master, assist group and currency,
 * a positive balance against a negative one, under the scheme of the master (one listing it, else the org's first
 * automatic scheme, else its first enabled scheme):
 * <ul>
 * <li>verifiorder '1' takes each side earliest booked first, '2' largest balance first; reverordersamedire takes
 * each side in the reverse of that order;</li>
 * <li>noverifibusinoempty leaves out records without a business number; excluunpostvoucher those whose voucher is not
 * posted; moneyequacanverfi pairs only balances of equal size.</li>
 * </ul>
 * A pair writes off the smaller balance: both balances move toward 0, each record's status becomes '2' at 0 and '1'
 * otherwise, and a gl_reciprocal_log row keeps the amounts, in the positive (buyer) record's sign. The number of
 * records written off so far is kept in the write-off cache under org + booktype + "haswriteoffcount"; an error under
 * org + booktype + "errMsg".
 */
public class ReciprocalWriteOffOp extends AbstractOperationServicePlugIn {
    private static final String RECORD = "gl_acccurrent";

    @Override
    @SuppressWarnings("unchecked")
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DistributeCache cache = CacheHelper.getDistributeCache(CacheModule.writeoff);
        // Built before the try, so the catch can report even when parsing the variables fails.
        String taskId = getOption().getVariableValue("org") + getOption().getVariableValue("booktype");
        try {
            long orgId = Long.parseLong(getOption().getVariableValue("org"));
            long bookTypeId = Long.parseLong(getOption().getVariableValue("booktype"));
            long accountTableId = Long.parseLong(getOption().getVariableValue("accounttable"));
            // The masters come as a Base64-serialized List<Long>; the cast is unchecked.
            List<Long> masterIds = (List<Long>) SerializationUtils.deSerializeFromBase64(getOption().getVariableValue("accountmater"));
            Map<List<Object>, List<DynamicObject>> groups = new LinkedHashMap<>();
            for (DynamicObject record : BusinessDataServiceHelper.load(RECORD, "id", new QFilter[] {new QFilter("org", "=", orgId),
                    new QFilter("booktype", "=", bookTypeId), new QFilter("status", "in", List.of("0", "1")),
                    new QFilter("period", ">=", Long.valueOf(getOption().getVariableValue("startperiod"))),
                    new QFilter("period", "<=", Long.valueOf(getOption().getVariableValue("endperiod"))), new QFilter("account.masterid", "in", masterIds)})) {
                // Key order is master, assist group, currency; get(0) below relies on the master
                // coming first. The LinkedHashMap keeps load order.
                groups.computeIfAbsent(List.of(record.getLong("account.masterid"), record.getLong("assgrp_id"), record.getLong("currency_id")),
                        k -> new ArrayList<>()).add(record);
            }
            Set<DynamicObject> written = new LinkedHashSet<>();
            for (Map.Entry<List<Object>, List<DynamicObject>> group : groups.entrySet()) {
                DynamicObject scheme = scheme(orgId, accountTableId, (Long) group.getKey().get(0));
                writeOff(orgId, bookTypeId, scheme, candidates(group.getValue(), scheme), written);
                // Updated after each group so progress can be read. It counts distinct records
                // touched, not pairs.
                cache.put(taskId + "haswriteoffcount", String.valueOf(written.size()));
            }
            // The records are saved once at the end, while each log is saved as soon as it is
            // made.
            SaveServiceHelper.save(written.toArray(new DynamicObject[0]));
        } catch (RuntimeException ex) {
            // The message is kept for the caller, and the exception is rethrown so the operation
            // still fails.
            cache.put(taskId + "errMsg", ex.getMessage());
            throw ex;
        }
    }

    private static DynamicObject scheme(long orgId, long accountTableId, long masterId) {
        DynamicObject[] schemes = ReciprocalUtils.querySchemes(orgId, accountTableId, List.of(masterId), null, "2");
        if (schemes.length == 0) {
            schemes = ReciprocalUtils.querySchemes(orgId, accountTableId, null, null, "2");
        }
        if (schemes.length > 0) {
            return schemes[0];
        }
        // When no automatic scheme is found, the org must have an enabled scheme for the account
        // table.
        DynamicObject enabled = QueryServiceHelper.queryOne("gl_reciprocal_scheme", "id", new QFilter[] {
            BaseDataServiceHelper.getBaseDataFilter("gl_reciprocal_scheme", orgId), new QFilter("enable", "=", true), new QFilter("accounttable", "=", accountTableId)});
        return BusinessDataServiceHelper.loadSingleFromCache(enabled.getLong("id"), "gl_reciprocal_scheme");
    }

    /** The group's records that the scheme lets be written off. */
    private static List<DynamicObject> candidates(List<DynamicObject> records, DynamicObject scheme) {
        Set<Long> unposted = new HashSet<>();
        // Loaded again for each group whose scheme excludes unposted vouchers.
        if (scheme.getBoolean("excluunpostvoucher")) {
            QueryServiceHelper.query("gl_voucher", "id", new QFilter[] {new QFilter("ispost", "=", false)}, null).forEach(v -> unposted.add(v.getLong("id")));
        }
        List<DynamicObject> candidates = new ArrayList<>();
        for (DynamicObject record : records) {
            // A blank business number counts as none, as null does.
            boolean noBusinessNumber = record.getString("businessnum") == null || record.getString("businessnum").isBlank();
            if (!(scheme.getBoolean("noverifibusinoempty") && noBusinessNumber) && !unposted.contains(record.getLong("voucherid"))) {
                candidates.add(record);
            }
        }
        return candidates;
    }

    private static void writeOff(long orgId, long bookTypeId, DynamicObject scheme, List<DynamicObject> records, Set<DynamicObject> written) {
        // String.valueOf turns a null order into "null", which the default case rejects with the
        // scheme's number.
        Comparator<DynamicObject> order = switch (String.valueOf(scheme.getString("verifiorder"))) {
            case "1" -> Comparator.comparing((DynamicObject r) -> r.getDate("bookeddate"), Comparator.nullsFirst(Comparator.<Date>naturalOrder()));
            case "2" -> Comparator.comparing((DynamicObject r) -> balance(r).abs()).reversed();
            default -> throw new IllegalStateException("write-off order " + scheme.getString("verifiorder") + " of scheme " + scheme.getString("number") + " is unknown");
        };
        // Ties are broken by id, so every run pairs the same way.
        order = order.thenComparing(r -> r.getLong("id"));
        if (scheme.getBoolean("reverordersamedire")) {
            // The reversal covers the id tie-break as well.
            order = order.reversed();
        }
        // Zero balances take no part. Positive balances are buyers and negative ones counterparts.
        List<DynamicObject> buyers = records.stream().filter(r -> balance(r).signum() > 0).sorted(order).toList();
        List<DynamicObject> counterparts = records.stream().filter(r -> balance(r).signum() < 0).sorted(order).toList();
        for (DynamicObject buyer : buyers) {
            for (DynamicObject counterpart : counterparts) {
                // Balances are read again on each pass, because move changes them. A pair with
                // either side already at 0 is skipped.
                BigDecimal left = balance(buyer);
                BigDecimal across = balance(counterpart).negate();
                // With moneyequacanverfi set, 100 pairs with -100 but not with -60.
                if (left.signum() == 0 || across.signum() == 0 || scheme.getBoolean("moneyequacanverfi") && left.compareTo(across) != 0) {
                    continue;
                }
                // The smaller size is written off. For example, 100 against -60 writes off 60,
                // leaving 40 and 0.
                BigDecimal amount = left.min(across);
                // Local follows the buyer's local balance in proportion, to 2 places, rounded
                // half-up. Foreign 100, local 700 and amount 60 give 420.00. A full balance takes
                // its local whole, leaving no rounding.
                BigDecimal local = amount.compareTo(left) == 0 ? (BigDecimal) buyer.get("amountbal")
                        : amount.multiply((BigDecimal) buyer.get("amountbal")).divide(left, 2, RoundingMode.HALF_UP);
                move(buyer, amount.negate(), local.negate());
                // The counterpart moves by the buyer's local amount. Its own local balance may
                // therefore not reach 0 exactly when its foreign one does.
                move(counterpart, amount, local);
                DynamicObject log = BusinessDataServiceHelper.newDynamicObject("gl_reciprocal_log");
                log.set("org", orgId);
                log.set("booktype", bookTypeId);
                log.set("buyerentry", buyer.getPkValue());
                log.set("writeoffentry", counterpart.getPkValue());
                log.set("writeofffor", amount);
                log.set("writeofflocal", local);
                SaveServiceHelper.save(new DynamicObject[] {log});
                // A set, so a record in several pairs is saved only once.
                written.add(buyer);
                written.add(counterpart);
            }
        }
    }

    private static BigDecimal balance(DynamicObject record) {
        // Pairing and sign go by the foreign-currency balance; the local balance only follows it.
        return (BigDecimal) record.get("amountbalfor");
    }

    private static void move(DynamicObject record, BigDecimal amount, BigDecimal local) {
        record.set("amountbalfor", balance(record).add(amount));
        record.set("amountbal", ((BigDecimal) record.get("amountbal")).add(local));
        // The status comes from the amount and the new balance: '2' at 0, '1' otherwise.
        record.set("status", ReciprocalUtils.status((BigDecimal) record.get("amountfor"), balance(record)));
    }
}
