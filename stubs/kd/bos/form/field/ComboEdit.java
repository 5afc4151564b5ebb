// Stand-in for the host platform: the edit control of a combo field; the view shows the items it offers.
package kd.bos.form.field;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {
    private final Consumer<String> shown;

    public ComboEdit(Consumer<String> shown) {
        this.shown = shown;
    }

    public void setComboItems(List<ComboItem> items) {
        shown.accept(items.stream().map(item -> item.getValue() + " " + item.getCaption()).collect(Collectors.joining(", ", "[", "]")));
    }
}
