// Stand-in for the host platform: what an operation did: how many objects it was given, which succeeded, its errors and message.
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private int billCount;
    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final Map<Object, String> billNos = new HashMap<>();
    private String message;
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    /** Set false by the caller, or by any error the checks found. */
    public boolean isSuccess() {
        return success && validateResult.isSuccess();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** The number to show for each object, by its key. */
    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public void setBillNos(Map<Object, String> billNos) {
        this.billNos.putAll(billNos);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /** Adds another result's objects, successes and errors to this one. */
    public void mergeOperateResult(OperationResult other) {
        billCount += other.billCount;
        successPkIds.addAll(other.successPkIds);
        billNos.putAll(other.billNos);
        validateResult.getErrors().addAll(other.validateResult.getErrors());
    }
}
