/*
 * Deletes the stored file keyed by the session id, using the uploader's storage.
 */
package session.replay

internal class DeleteSessionDataHandler(private val uploader: EventUploader, private val sessionId: String) {

    suspend fun handle() {
        uploader.storage.deleteFile(sessionId)
    }
}
