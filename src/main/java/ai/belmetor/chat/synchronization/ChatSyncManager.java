package ai.belmetor.chat.synchronization;

import ai.belmetor.chat.ChatState;

/**
 * Whether the chats sync with the server: a logged-in user turns it on; it stops with the session.
 */
public final class ChatSyncManager {

    private static ChatSyncManager instance;
    private volatile boolean syncing;

    private ChatSyncManager() {
    }

    public static synchronized ChatSyncManager getInstance() {
        if (instance == null) {
            instance = new ChatSyncManager();
        }
        return instance;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * Stops syncing and drops a sync that waited for its turn.
     */
    public void stopSync() {
        syncing = false;
        ChatState.setSyncPending(false);
    }
}
