/*
 * Holds assist dimension values by flex field, which callers prune by a predicate over key and
 * value, fill only where a key is missing, and read back.
 */
package kd.fi.gl.flex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** Assist dimension values being put together, by flex field. */
public class FlexValue {
    private final Map<String, Object> values;

    public FlexValue(Map<String, Object> values) {
        // A private copy, in the given map's iteration order.
        this.values = new LinkedHashMap<>(values);
    }

    public void remove(Predicate<FlexValueEntry> condition) {
        values.entrySet().removeIf(e -> condition.test(new FlexValueEntry(e.getKey(), e.getValue())));
    }

    public void addIfAbsent(String key, Object value) {
        values.putIfAbsent(key, value);
    }

    public Map<String, Object> getFlexToValues() {
        return values;
    }
}
