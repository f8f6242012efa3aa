/*
 * Stores a list of Cacheable values in the file of a cache looked up by id in CacheManager, as one
 * JSON array of each value's JSON string. Reads rebuild each element with the type's no-argument
 * constructor and fromJson. ChatCacheStore is the caller: when read returns null, that store stays
 * unloaded, so it tries the read again on its next use. In that state its saveToDisk also skips
 * the write, which leaves the file untouched.
 */
package ai.belmetor.chat.cache;

import ai.belmetor.library.internal.storage.cache.CacheManager;
import ai.belmetor.library.internal.storage.cache.Cacheable;
import ai.belmetor.library.internal.storage.cache.OnDiskCache;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads and writes the values of a cache registered with {@link CacheManager} as a JSON array in
 * its file. A cache not registered yet, or a file that cannot be read in full, reads as null; a
 * cache not registered yet is not written.
 */
final class DiskCacheFiles {

    private DiskCacheFiles() {
    }

    static <V extends Cacheable> List<V> read(String cacheId, Class<V> type) {
        List<V> values = new ArrayList<>();
        OnDiskCache<?> cache = CacheManager.getInstance().getCache(cacheId);
        if (cache == null) {
            return null;
        }
        // A registered cache whose file does not exist yet reads as an empty list rather than
        // null, so a first run starts with no values.
        if (!cache.getCacheFile().exists()) {
            return values;
        }
        try {
            // The whole file is read as UTF-8 and parsed at once. Each element is taken as a
            // string holding one value's JSON, which is the form write stores.
            JSONArray array = new JSONArray(new String(Files.readAllBytes(cache.getCacheFile().toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                // V needs an accessible no-argument constructor. Without one, reflection throws a
                // ReflectiveOperationException and the whole read returns null.
                V value = type.getDeclaredConstructor().newInstance();
                value.fromJson(array.getString(i));
                values.add(value);
            }
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            BelmetorSDKLogger.e("BELMETOR-BR", "failed to read " + cacheId + ": " + e.getMessage());
            // Any failure discards the values already built, so one element that fails to parse
            // turns the result into null rather than a shorter list.
            return null;
        }
        return values;
    }

    static void write(String cacheId, List<? extends Cacheable> values) throws IOException, JSONException {
        OnDiskCache<?> cache = CacheManager.getInstance().getCache(cacheId);
        if (cache == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Cacheable value : values) {
            // Each value goes in as its toJson string, which is the form read hands back to
            // fromJson.
            array.put(value.toJson());
        }
        File file = cache.getCacheFile();
        // Files.write with no options creates the file or truncates it, so the new array replaces
        // all of the previous content.
        Files.write(file.toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void delete(String cacheId) {
        OnDiskCache<?> cache = CacheManager.getInstance().getCache(cacheId);
        if (cache != null) {
            cache.getCacheFile().delete();
        }
    }
}
