// Stand-in for the host platform: what a list (an F7 picker) is opened with: the entity it lists and its filters.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean showFilter = true;
    private boolean showQuickFilter = true;
    private final java.util.List<Object> linkQueryPkIds = new java.util.ArrayList<>();
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private long useOrgId;
    private Object selectedRow;

    public ListShowParameter() {
    }

    public ListShowParameter(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    public void setShowQuickFilter(boolean showQuickFilter) {
        this.showQuickFilter = showQuickFilter;
    }

    public void addLinkQueryPkId(Object pk) {
        linkQueryPkIds.add(pk);
    }

    /** The list's keys, its linked pks and whether its filters show. */
    @Override
    public String toString() {
        return billFormId + " pks " + linkQueryPkIds + (showFilter || showQuickFilter ? "" : " without filters");
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public long getUseOrgId() {
        return useOrgId;
    }

    public void setUseOrgId(long useOrgId) {
        this.useOrgId = useOrgId;
    }

    public Object getSelectedRow() {
        return selectedRow;
    }

    public void setSelectedRow(Object selectedRow) {
        this.selectedRow = selectedRow;
    }
}
