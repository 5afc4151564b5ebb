// Stand-in for the host platform: the edit control of a basedata field; its F7 asks the listeners before the picker opens.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return listeners;
    }

    /** The filters its picker always applies, in place of any before. */
    public void setQFilters(List<QFilter> filters) {
        qFilters = new ArrayList<>(filters);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
