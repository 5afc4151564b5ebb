package kd.fi.gl.cache;

import java.util.Map;

/** String values shared by every thread and request, for one cache module. */
public class DistributeCache {
    /**
     * The module's one map, shared by every cache of it; a ConcurrentHashMap rejects null keys and
     * values.
     */
    private final Map<String, String> values;

    DistributeCache(Map<String, String> values) {
        this.values = values;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public void remove(String key) {
        values.remove(key);
    }
}
