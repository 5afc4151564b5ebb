// Stand-in for the host platform: a label; the view shows a new text once.
package kd.bos.form.control;

import java.util.Objects;
import java.util.function.Consumer;

public class Label extends Control {
    private final Consumer<String> shown;
    private String text;

    public Label(Consumer<String> shown) {
        this.shown = shown;
    }

    public synchronized void setText(String text) {
        if (!Objects.equals(this.text, text)) {
            this.text = text;
            shown.accept(text);
        }
    }
}
