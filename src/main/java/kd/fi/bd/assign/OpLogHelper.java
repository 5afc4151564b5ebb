/*
 * Records one operation-log row per call and saves it at once. The user comes from the request
 * context and the form id from the view. The name and description load in the current language,
 * and the description is a pattern filled with descParams.
 */
package kd.fi.bd.assign;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Writes the operation log (bd_operationlog): who did which operation on which form, and what. */
public class OpLogHelper {
    public void addOperateLog(IFormView view, long orgId, String opNumber, String opKey, MultiLangEnumBridge opName, MultiLangEnumBridge opDesc,
            String[] descParams) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bd_operationlog");
        log.set("org", orgId);
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("formid", view.getEntityId());
        log.set("opnumber", opNumber);
        log.set("opkey", opKey);
        log.set("opname", opName.loadKDString());
        // The cast passes descParams as the format arguments, filling the pattern's slots in
        // order, rather than as one argument.
        log.set("description", String.format(opDesc.loadKDString(), (Object[]) descParams));
        log.set("opdate", new Date());
        SaveServiceHelper.save(new DynamicObject[] {log});
    }
}
