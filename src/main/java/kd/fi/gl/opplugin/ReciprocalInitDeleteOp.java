package kd.fi.gl.opplugin;

import java.math.BigDecimal;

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

/**
 * What the delete operation of gl_initacccurrent adds before the rows are deleted: each row's reciprocal record is
 * written back (its write-off log rows removed and each counterpart's balance and status restored) and deleted.
 * A log row's writeofffor / writeofflocal is the amount taken off the buyer entry, in the buyer's sign; the
 * write-off entry was moved by the same amount the other way.
 */
public class ReciprocalInitDeleteOp extends AbstractOperationServicePlugIn {
    private static final String RECORD = "gl_acccurrent";
    private static final String LOG = "gl_reciprocal_log";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        removeReciprocalRecords(e.getDataEntities());
    }

    /** Writes back and deletes the reciprocal records of init rows that are about to be deleted. */
    static void removeReciprocalRecords(DynamicObject[] initRows) {
        for (DynamicObject initRow : initRows) {
            long recordId = initRow.getLong("reciprocalrecord_id");
            if (recordId != 0L) {
                unWriteOff(recordId);
                DeleteServiceHelper.delete(RECORD, new QFilter("id", "=", recordId).toArray());
            }
        }
    }

    private static void unWriteOff(long recordId) {
        QFilter logFilter = new QFilter("buyerentry", "=", recordId).or(new QFilter("writeoffentry", "=", recordId));
        try (DataSet logs = QueryServiceHelper.queryDataSet(ReciprocalInitDeleteOp.class.getName(), LOG,
                "buyerentry, writeoffentry, writeofffor, writeofflocal", logFilter.toArray(), null)) {
            for (Row log : logs) {
                boolean counterpartIsBuyer = log.getLong("writeoffentry") == recordId;
                BigDecimal sign = counterpartIsBuyer ? BigDecimal.ONE : BigDecimal.ONE.negate();
                long counterpartId = counterpartIsBuyer ? log.getLong("buyerentry") : log.getLong("writeoffentry");
                for (DynamicObject counterpart : BusinessDataServiceHelper.load(RECORD, "amountfor,amountbalfor,amountbal",
                        new QFilter("id", "=", counterpartId).toArray())) {
                    BigDecimal balanceFor = ((BigDecimal) counterpart.get("amountbalfor")).add(sign.multiply((BigDecimal) log.get("writeofffor")));
                    counterpart.set("amountbalfor", balanceFor);
                    counterpart.set("amountbal", ((BigDecimal) counterpart.get("amountbal")).add(sign.multiply((BigDecimal) log.get("writeofflocal"))));
                    counterpart.set("status", status((BigDecimal) counterpart.get("amountfor"), balanceFor));
                    SaveServiceHelper.save(new DynamicObject[] {counterpart});
                }
            }
        }
        DeleteServiceHelper.delete(LOG, logFilter.toArray());
    }

    /** '0' nothing written off, '2' all of it, '1' part. */
    private static String status(BigDecimal amount, BigDecimal balance) {
        return balance.signum() == 0 ? "2" : balance.compareTo(amount) == 0 ? "0" : "1";
    }
}
