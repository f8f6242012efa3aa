/*
 * Lazily builds a log line about a pending upload, reading the uploader's pendingBlocks only when
 * invoked.
 */
package session.replay

internal class UploadInProgressMessage(private val uploader: EventUploader) : () -> String {
    override fun invoke(): String =
        "Upload already in progress. Waiting for pending upload to complete. " +
            "uri=${uploader.pendingBlocks}"
}
