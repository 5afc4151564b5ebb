// Stand-in for the host platform: a list form's grid of objects; a refresh reloads it once the current action is done.
package kd.bos.list;

import kd.bos.form.control.AbstractGrid;

public class BillList extends AbstractGrid {
    private final Runnable refresh;
    private final Runnable clearSelection;

    public BillList(Runnable refresh, Runnable clearSelection) {
        this.refresh = refresh;
        this.clearSelection = clearSelection;
    }

    public void refresh() {
        refresh.run();
    }

    public void clearSelection() {
        clearSelection.run();
    }
}
