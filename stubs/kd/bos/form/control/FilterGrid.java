// Stand-in for the host platform: a grid of filter conditions over an entity's fields; the view shows the fields it offers.
package kd.bos.form.control;

import java.util.List;
import java.util.function.Consumer;

public class FilterGrid extends Control {
    private final Consumer<String> shown;
    private String entityNumber;

    public FilterGrid(Consumer<String> shown) {
        this.shown = shown;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setFilterFieldKeys(List<String> keys) {
        shown.accept(entityNumber + " " + keys.size() + " fields " + keys);
    }
}
