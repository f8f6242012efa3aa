package ai.belmetor.library.internal.storage.cache;

import android.content.Context;

import java.io.File;

/**
 * A cache of {@link Cacheable} values kept in a file of the app's cache directory.
 */
public class OnDiskCache<V extends Cacheable> {
    private final String id;
    private final File cacheFile;
    private final Class<V> type;

    public OnDiskCache(Context context, String id, String fileName, Class<V> type) {
        this.id = id;
        this.cacheFile = new File(context.getCacheDir() + fileName);
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public File getCacheFile() {
        return cacheFile;
    }

    public Class<V> getType() {
        return type;
    }
}
