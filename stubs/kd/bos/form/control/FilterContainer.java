// Stand-in for the host platform: a list's filter panel, holding the values now chosen in each filter field (org.id ...).
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterContainer extends Control {
    private final Map<String, List<Object>> values = new LinkedHashMap<>();

    public Map<String, List<Object>> getValues() {
        return values;
    }

    public List<Object> getFilterValue(String fieldName) {
        return values.get(fieldName);
    }
}
