// Stand-in for the host platform: what a bill form is opened for.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
