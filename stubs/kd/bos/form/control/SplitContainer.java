// Stand-in for the host platform: a split container; the view shows which panels collapse.
package kd.bos.form.control;

import java.util.function.Consumer;

public class SplitContainer extends Control {
    private final Consumer<String> shown;

    public SplitContainer(Consumer<String> shown) {
        this.shown = shown;
    }

    public void setCollapse(String panelKey, boolean collapse) {
        shown.accept(panelKey + " = " + collapse);
    }
}
