package ai.belmetor.library.internal.storage.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registry of the SDK's caches, by id.
 */
public class CacheManager {
    private static CacheManager instance;
    private final Map<String, OnDiskCache<?>> caches = new LinkedHashMap<>();

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public synchronized void addCache(OnDiskCache<?> cache) {
        caches.put(cache.getId(), cache);
    }

    public synchronized OnDiskCache<?> getCache(String id) {
        return caches.get(id);
    }
}
