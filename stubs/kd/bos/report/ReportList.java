// Stand-in for the host platform: a report's grid of rows: its rows, which are selected, and who hears hyperlink clicks.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.HyperLinkClickListener;

public class ReportList extends Control {
    private final List<HyperLinkClickListener> listeners = new ArrayList<>();
    private final DynamicObjectCollection rows = new DynamicObjectCollection();
    private final EntryState entryState = new EntryState();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return listeners;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    /**
     * Returns the grid itself, whereas the platform's ReportList gives a separate report list
     * model.
     */
    public ReportList getReportModel() {
        return this;
    }

    public DynamicObject getRowData(int row) {
        return rows.get(row);
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public static class EntryState {
        private int[] selectedRows = new int[0];

        public int[] getSelectedRows() {
            return selectedRows.clone();
        }

        public void setSelectedRows(int[] selectedRows) {
            this.selectedRows = selectedRows.clone();
        }
    }
}
