// Stand-in for the host platform: runs an entity's operation: the plug-in its metadata names, then, for "delete", the delete itself.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.stub.Metadata;
import kd.bos.stub.Store;

public class OperationServiceHelper {
    /** The operation runs as one transaction; one that fails writes nothing and returns its error. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        try {
            return Store.inTransaction(() -> execute(operationKey, entityNumber, dataEntities, option));
        } catch (RuntimeException e) {
            OperationResult failed = new OperationResult();
            failed.setBillCount(dataEntities.length);
            failed.getValidateResult().getErrors().add(String.valueOf(e.getMessage()));
            return failed;
        }
    }

    private static OperationResult execute(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        result.setBillCount(dataEntities.length);
        String plugin = Metadata.of(entityNumber).opPlugins.get(operationKey);
        // Only delete is built in here; the host also runs standard operations such as save,
        // submit and audit without a plug-in.
        if (plugin == null && !operationKey.equals("delete")) {
            result.getValidateResult().getErrors().add("no operation " + operationKey + " on " + entityNumber);
            return result;
        }
        if (plugin != null) {
            try {
                AbstractOperationServicePlugIn instance = (AbstractOperationServicePlugIn) Class.forName(plugin).getDeclaredConstructor().newInstance();
                instance.setContext(option, result);
                // Only beginOperationTransaction is raised here; the host also raises the
                // plug-in's other events, such as onAddValidators.
                instance.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (operationKey.equals("delete")) {
            for (DynamicObject object : dataEntities) {
                if (Store.delete(entityNumber, object.getPkValue()) == 1) {
                    result.getSuccessPkIds().add(object.getPkValue());
                }
            }
        }
        return result;
    }
}
