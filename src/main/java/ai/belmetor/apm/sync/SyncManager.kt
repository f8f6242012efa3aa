package ai.belmetor.apm.sync

/** Sends the ended APM sessions to the APM backend. */
interface SyncManager {
    fun syncSessions()
}
