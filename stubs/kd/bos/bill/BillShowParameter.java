// Stand-in for the host platform: what a bill form is opened with: its status and, to edit, the object's key.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;

public class BillShowParameter extends FormShowParameter {
    private final OperationStatus billStatus;
    private final Object pkId;

    public BillShowParameter(OperationStatus billStatus, Object pkId) {
        this.billStatus = billStatus;
        this.pkId = pkId;
        setStatus(billStatus);
    }

    public OperationStatus getBillStatus() {
        return billStatus;
    }

    public Object getPkId() {
        return pkId;
    }

    /** The host keeps one style object per parameter; setting it copies the given style into that one. */
    public void setOpenStyle(OpenStyle openStyle) {
        getOpenStyle().setShowType(openStyle.getShowType());
        getOpenStyle().setTargetKey(openStyle.getTargetKey());
    }
}
