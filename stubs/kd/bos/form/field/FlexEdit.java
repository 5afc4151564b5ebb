// Stand-in for the host platform: the edit control of a flex (assist dimensions) field.
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class FlexEdit extends BasedataEdit {
    public void registerBeforeF7SelectListener(BeforeF7SelectListener listener) {
        addBeforeF7SelectListener(listener);
    }
}
