package ai.belmetor.library.model.v3Session

/**
 * A session is RUNNING until it finishes; a finished session waits OFFLINE for its sync.
 */
enum class SyncStatus {
    RUNNING,
    OFFLINE,
}
