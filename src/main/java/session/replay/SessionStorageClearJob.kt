/*
 * Deletes one session's stored file through the uploader's storage when executed.
 */
package session.replay

internal class SessionStorageClearJob(private val sessionStorage: ReplayUploader, private val sessionId: String) {
    fun execute() {
        sessionStorage.storage.deleteFile(sessionId)
    }
}
