// Stand-in for the host platform: what a list (an F7 picker) is opened with: the entity it lists and its filters.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private long useOrgId;
    private Object selectedRow;

    public ListShowParameter(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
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
