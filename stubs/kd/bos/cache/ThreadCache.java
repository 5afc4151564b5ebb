// Stand-in for the host platform: values kept for the current thread's request.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    public static void put(String key, Object value) {
        VALUES.get().put(key, value);
    }

    public static void remove(String key) {
        VALUES.get().remove(key);
    }

    public static boolean exists(String key) {
        return VALUES.get().containsKey(key);
    }

    public static Object get(String key, Supplier<?> orElse) {
        return VALUES.get().containsKey(key) ? VALUES.get().get(key) : orElse.get();
    }
}
