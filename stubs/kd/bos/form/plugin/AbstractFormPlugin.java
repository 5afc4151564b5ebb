// Stand-in for the host platform: the base of form plug-ins; the host calls its events in order.
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

public abstract class AbstractFormPlugin {
    private IFormView view;
    private final Set<String> itemClickKeys = new HashSet<>();
    private final Set<String> clickKeys = new HashSet<>();

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addItemClickListeners(String... keys) {
        itemClickKeys.addAll(List.of(keys));
    }

    public void addClickListeners(String... keys) {
        clickKeys.addAll(List.of(keys));
    }

    /** Whether the plug-in asked for the clicks of this button. */
    public boolean listensToClick(String key) {
        return clickKeys.contains(key);
    }

    /** Whether the plug-in asked for the clicks of this toolbar item. */
    public boolean listensToItem(String itemKey) {
        return itemClickKeys.contains(itemKey);
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void itemClick(ItemClickEvent evt) {
    }

    public void click(EventObject evt) {
    }

    public void beforeDeleteRow(kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void confirmCallBack(MessageBoxClosedEvent e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }
}
