/*
 * Schedules chat cache work on the executor obtained under the name "chats-cache-executor". That
 * work registers on-disk caches for chats and read-queue entries, clears the chat store, or saves
 * both stores to disk. Each task catches its own exceptions and only logs them, so callers get no
 * signal that the work failed.
 */
package ai.belmetor.chat.cache;

import ai.belmetor.chat.model.Chat;
import ai.belmetor.chat.model.ReadQueueEntry;
import ai.belmetor.library.internal.storage.cache.CacheManager;
import ai.belmetor.library.internal.storage.cache.OnDiskCache;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.Context;

public abstract class ChatCache {
    public static void prepareChatCache(final Context context) {
        PoolProvider.getSingleThreadExecutor("chats-cache-executor").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each on-disk cache pairs a key with a file path and the class of the entries
                    // it stores.
                    OnDiskCache chatCache = new OnDiskCache<>(context, "chats_disk_cache", "/chats.cache", Chat.class);
                    CacheManager.getInstance().addCache(chatCache);
                    // If the chat cache fails to register, this read-queue cache is skipped
                    // because both steps share one try block.
                    OnDiskCache readQueueCache = new OnDiskCache<>(context, "read_queue_disk_cache_key", "/read_queue.cache", ReadQueueEntry.class);
                    CacheManager.getInstance().addCache(readQueueCache);
                } catch (Exception e) {
                    BelmetorSDKLogger.e("BELMETOR-BR", "failed to prepare chat cache due to " + e.getMessage());
                }
            }
        });
    }

    public static void cleanChatCache() {
        PoolProvider.getSingleThreadExecutor("chats-cache-executor").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatCacheStore.cleanCache();
                } catch (Exception e) {
                    BelmetorSDKLogger.e("BELMETOR-BR", "failed to clean chat cache " + e.getMessage());
                }
            }
        });
    }

    public static void dumpChatCache() {
        PoolProvider.getSingleThreadExecutor("chats-cache-executor").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The read queue is saved only after the chat store is saved without error,
                    // because an exception here skips the next line.
                    ChatCacheStore.saveToDisk();
                    ReadQueueCache.saveToDisk();
                } catch (Exception e) {
                    BelmetorSDKLogger.e("BELMETOR-BR", "failed to dump chat cache " + e.getMessage());
                }
            }
        });
    }
}
