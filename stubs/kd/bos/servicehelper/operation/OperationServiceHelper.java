// Stand-in for the host platform: runs an entity's operation on data objects; the stand-in does "delete" itself.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Metadata;
import kd.bos.stub.Store;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        result.setBillCount(dataEntities.length);
        if (!operationKey.equals("delete")) {
            result.getValidateResult().getErrors().add("no operation " + operationKey + " on " + entityNumber);
            result.setMessage(result.getValidateResult().getErrors().get(0));
            return result;
        }
        for (DynamicObject object : dataEntities) {
            for (String entry : Metadata.of(entityNumber).entries.keySet()) {
                Store.update("DELETE FROM t_" + entityNumber + "_" + entry + " WHERE fid = ?", object.getPkValue());
            }
            if (Store.update("DELETE FROM t_" + entityNumber + " WHERE fid = ?", object.getPkValue()) == 1) {
                result.getSuccessPkIds().add(object.getPkValue());
            }
        }
        return result;
    }
}
