package ai.belmetor.chat;

/**
 * Whether a chat sync waits for its turn (one was asked for while another ran).
 */
public final class ChatState {

    private static volatile boolean syncPending;

    private ChatState() {
    }

    public static boolean isSyncPending() {
        return syncPending;
    }

    public static void setSyncPending(boolean pending) {
        syncPending = pending;
    }
}
