// Stand-in for the host platform: a grid control and the state of its rows.
package kd.bos.form.control;

public class AbstractGrid extends Control {
    private final GridState entryState = new GridState();

    public GridState getEntryState() {
        return entryState;
    }

    public static class GridState {
        private boolean selectAllRows;
        private int focusRow;

        public int getFocusRow() {
            return focusRow;
        }

        public void setFocusRow(int focusRow) {
            this.focusRow = focusRow;
        }

        public boolean isSelectAllRows() {
            return selectAllRows;
        }

        public void setSelectAllRows(boolean selectAllRows) {
            this.selectAllRows = selectAllRows;
        }
    }
}
