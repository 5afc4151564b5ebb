// Stand-in for the host platform: a progress bar polls its listeners.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ProgressEvent extends EventObject {
    public ProgressEvent(Object source) {
        super(source);
    }
}
