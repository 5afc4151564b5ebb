/*
 * Undoes endinit for each account given to the operation, in the org and book type taken from the
 * option variables. Before changing anything, it checks whether any reciprocal record made from
 * the account's init rows appears in a write-off log.
 */
package kd.fi.gl.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The antiendinit operation of gl_initacccurrent: each account's init state is removed with the reciprocal records
 * its init rows made at endinit; an account whose records were written off is refused.
 */
public class ReciprocalInitAntiEndInitOp extends AbstractReciprocalInitOp {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        long orgId = orgId();
        long bookTypeId = bookTypeId();
        for (DynamicObject state : e.getDataEntities()) {
            long accountId = state.getLong("id");
            // Rows of every version of the account are loaded, so rows held under another version
            // id are also released.
            DynamicObject[] initRows = BusinessDataServiceHelper.load("gl_initacccurrent", "reciprocalrecord", new QFilter[] {
                new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId),
                new QFilter("account", "in", reciprocalService.queryVersionAcctIds(orgId, accountId))});
            List<Long> recordIds = new ArrayList<>();
            for (DynamicObject initRow : initRows) {
                // An id of 0 means the row has no record, so it is not collected.
                if (initRow.getLong("reciprocalrecord_id") != 0L) {
                    recordIds.add(initRow.getLong("reciprocalrecord_id"));
                }
            }
            if (QueryServiceHelper.exists("gl_reciprocal_log",
                    new QFilter("buyerentry", "in", recordIds).or(new QFilter("writeoffentry", "in", recordIds)).toArray())) {
                // This runs before any delete, so a refused account keeps its records, rows and
                // init state unchanged.
                getOperationResult().getValidateResult().getErrors().add(ResManager.loadKDString("科目%s的往来记录已核销，不能反初始化。",
                        "ReciprocalInitAntiEndInitOp_0", "fi-gl-opplugin", state.getDynamicObject("account").getString("number")));
                continue;
            }
            DeleteServiceHelper.delete("gl_acccurrent", new QFilter("id", "in", recordIds).toArray());
            for (DynamicObject initRow : initRows) {
                // Setting the link to 0 lets a later endinit create new records for these rows,
                // because it only handles rows whose link is 0.
                initRow.set("reciprocalrecord", 0L);
            }
            SaveServiceHelper.save(initRows);
            DeleteServiceHelper.delete("gl_reci_init_state", new QFilter[] {new QFilter("org", "=", orgId),
                new QFilter("booktype", "=", bookTypeId), new QFilter("account", "=", accountId)});
            // Only accounts that reached this point are reported as succeeded.
            getOperationResult().getSuccessPkIds().add(accountId);
        }
    }
}
