package kd.fi.gl.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;

/** Sets up the picker of an assist-dimension (flex) field's values from the form's data. */
public class AssgrpDetailF7Handler {
    private final IDataModel model;

    public AssgrpDetailF7Handler(IDataModel model) {
        this.model = model;
    }

    /** The values offered are those the form's org may use. */
    public void handleAssgrpDetail(BeforeF7SelectEvent e) {
        // The org field holds the org object. Without an org, or for a picker that is not a list,
        // the picker is left as it is.
        DynamicObject org = (DynamicObject) model.getValue("org");
        if (org != null && e.getFormShowParameter() instanceof ListShowParameter) {
            ((ListShowParameter) e.getFormShowParameter()).setUseOrgId(org.getLong("id"));
        }
    }
}
