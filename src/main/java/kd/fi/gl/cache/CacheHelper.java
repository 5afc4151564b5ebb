package kd.fi.gl.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Gives the distributed cache of a module: one map in this process, shared by all threads. */
public final class CacheHelper {
    private static final Map<CacheModule, Map<String, String>> CACHES = new ConcurrentHashMap<>();

    private CacheHelper() {
    }

    public static DistributeCache getDistributeCache(CacheModule module) {
        // Calls for one module share a single map, so a value put through one cache is seen by
        // all.
        return new DistributeCache(CACHES.computeIfAbsent(module, m -> new ConcurrentHashMap<>()));
    }
}
