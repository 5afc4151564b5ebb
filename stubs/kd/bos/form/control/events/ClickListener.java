// Stand-in for the host platform: is told of clicks on the buttons it listens to.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    void click(EventObject evt);
}
