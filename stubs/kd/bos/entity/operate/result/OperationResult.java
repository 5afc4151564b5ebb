// Stand-in for the host platform: what an operation did: how many objects it was given, which succeeded, its message.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private int billCount;
    private final List<Object> successPkIds = new ArrayList<>();
    private String message;
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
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
}
