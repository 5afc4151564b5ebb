// Stand-in for the host platform: the layout of a field's control, turned into the metadata a view updates.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class FieldAp {
    private String key;
    private String foreColor;

    public void setKey(String key) {
        this.key = key;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("forecolor", foreColor);
        return control;
    }
}
