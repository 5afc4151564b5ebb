// Stand-in for the host platform: hears row clicks on a grid.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent e);
}
