package ai.belmetor.chat.cache;

import ai.belmetor.chat.model.Chat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The chats in memory, loaded from the chats' disk cache on first use and written back by
 * {@link #saveToDisk()}. Chats that could not be read are not kept, so the file stays as it is.
 */
public final class ChatCacheStore {

    static final String CACHE_ID = "chats_disk_cache";
    private static List<Chat> chats;

    private ChatCacheStore() {
    }

    private static synchronized List<Chat> chats() {
        if (chats == null) {
            chats = DiskCacheFiles.read(CACHE_ID, Chat.class);
        }
        return chats != null ? chats : new ArrayList<>();
    }

    /**
     * Drops the chats in memory; the next use reads them from disk again.
     */
    public static synchronized void reset() {
        chats = null;
    }

    /**
     * Drops the chats in memory and on disk.
     */
    public static synchronized void cleanCache() {
        chats = new ArrayList<>();
        DiskCacheFiles.delete(CACHE_ID);
    }

    public static synchronized void saveToDisk() throws IOException, JSONException {
        if (chats != null) {
            DiskCacheFiles.write(CACHE_ID, chats);
        }
    }

    /**
     * The chats the server does not have yet.
     */
    public static synchronized List<Chat> getOfflineChats() {
        List<Chat> offline = new ArrayList<>();
        for (Chat chat : chats()) {
            if (chat.isOffline()) offline.add(chat);
        }
        return offline;
    }

    /**
     * The messages not sent yet of the chats the server has.
     */
    public static synchronized List<Chat.Message> getOfflineMessages() {
        List<Chat.Message> offline = new ArrayList<>();
        for (Chat chat : chats()) {
            if (chat.isOffline()) continue;
            for (Chat.Message message : chat.getMessages()) {
                if (message.isOffline()) offline.add(message);
            }
        }
        return offline;
    }
}
