package ai.belmetor.chat.cache;

import ai.belmetor.chat.model.ReadQueueEntry;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * The chats read but not reported yet, kept in the read queue's disk cache.
 */
public final class ReadQueueCache {

    static final String CACHE_ID = "read_queue_disk_cache_key";
    private static List<ReadQueueEntry> entries;

    private ReadQueueCache() {
    }

    public static synchronized void saveToDisk() throws IOException, JSONException {
        if (entries != null) {
            DiskCacheFiles.write(CACHE_ID, entries);
        }
    }
}
