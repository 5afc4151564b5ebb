// Stand-in for the host platform: an open form as its plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    void invokeOperation(String operationKey);

    void showForm(FormShowParameter parameter);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showOperationResult(OperationResult result);

    void showTipNotification(String msg);

    void showMessage(String msg);

    String getEntityId();

    Object getService(Class<?> type);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void showLoading(LocaleString text);

    void hideLoading();

    void hideLoading(boolean keepMask);

    void returnDataToParent(Object data);

    void close();

    String getPageId();

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void updateView(String key);
}
