// Stand-in for the host platform: the grid of a form's entry: its rows on one page, which are selected, who hears its events.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends AbstractGrid {
    private int[] selectRows = new int[0];
    private final List<EntryGridBindDataListener> bindDataListeners = new ArrayList<>();
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public void selectRows(int... rows) {
        selectRows = rows.clone();
        if (rows.length > 0) {
            getEntryState().setFocusRow(rows[0]);
        }
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        bindDataListeners.add(listener);
    }

    public List<EntryGridBindDataListener> getDataBindListeners() {
        return bindDataListeners;
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }

    public boolean isNeedPaged() {
        return false;
    }

    public boolean isSplitPage() {
        return false;
    }

    /** Rows a page holds: every row is on one page here. */
    public int getPageRow() {
        return Integer.MAX_VALUE;
    }
}
