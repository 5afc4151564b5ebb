// Stand-in for the host platform: a form operation is about to run on the selected rows; a plug-in may cancel it.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.AbstractOperate;

public class BeforeDoOperationEventArgs {
    private final AbstractOperate source;
    private final ListSelectedRowCollection listSelectedData;
    private boolean cancel;

    public BeforeDoOperationEventArgs(AbstractOperate source, ListSelectedRowCollection listSelectedData) {
        this.source = source;
        this.listSelectedData = listSelectedData;
    }

    public Object getSource() {
        return source;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
