// Stand-in for the host platform: the grid of a form's entry, and which of its rows are selected.
package kd.bos.form.control;

public class EntryGrid extends AbstractGrid {
    private int[] selectRows = new int[0];

    public void selectRows(int... rows) {
        selectRows = rows.clone();
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }
}
