// Stand-in for the host platform: the edit control of a flex (assist dimensions) field.
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class FlexEdit extends BasedataEdit {
    private java.util.function.Consumer<String> shown = text -> { };

    public void setShown(java.util.function.Consumer<String> shown) {
        this.shown = shown;
    }

    /** Shows the value in the row's flex editor. */
    public void setFlexModelValue(Object value, int row) {
        shown.accept(getKey() + "[" + row + "] = " + value);
    }

    public void registerBeforeF7SelectListener(BeforeF7SelectListener listener) {
        addBeforeF7SelectListener(listener);
    }
}
