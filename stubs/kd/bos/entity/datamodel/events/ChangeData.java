// Stand-in for the host platform: one change of a field's value.
package kd.bos.entity.datamodel.events;

public class ChangeData {
    private final Object newValue;
    private final Object oldValue;
    private final int rowIndex;

    public ChangeData(Object newValue, Object oldValue, int rowIndex) {
        this.newValue = newValue;
        this.oldValue = oldValue;
        this.rowIndex = rowIndex;
    }

    /** The entry row of the change; 0 for a header field. */
    public int getRowIndex() {
        return rowIndex;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }
}
