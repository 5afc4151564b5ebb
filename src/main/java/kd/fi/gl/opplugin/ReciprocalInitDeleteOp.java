package kd.fi.gl.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.gl.reciprocal.ReciprocalUtils;

/**
 * What the delete operation of gl_initacccurrent adds before the rows are deleted: each row's reciprocal record is
 * written back (see ReciprocalUtils.unWriteOff) and deleted.
 */
public class ReciprocalInitDeleteOp extends AbstractOperationServicePlugIn {
    private static final String RECORD = "gl_acccurrent";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Runs in the operation's transaction while the rows still hold their record ids.
        removeReciprocalRecords(e.getDataEntities());
    }

    /** Writes back and deletes the reciprocal records of init rows that are about to be deleted. */
    static void removeReciprocalRecords(DynamicObject[] initRows) {
        for (DynamicObject initRow : initRows) {
            // 0 means no record was made for the row, for example before endinit or after
            // antiendinit. Nothing is done then.
            long recordId = initRow.getLong("reciprocalrecord_id");
            if (recordId != 0L) {
                // The record is written back first, while it still exists, and only then deleted.
                ReciprocalUtils.unWriteOff(recordId);
                DeleteServiceHelper.delete(RECORD, new QFilter("id", "=", recordId).toArray());
            }
        }
    }
}
