// Stand-in for the host platform: an open form as its plug-ins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void showTipNotification(String msg);
}
