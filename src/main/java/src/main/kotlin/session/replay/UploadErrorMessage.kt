/*
 * Produces an upload-failure log text from the throwable when invoked.
 */
package session.replay

internal class UploadErrorMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String {
        return "Error uploading events to server: $error"
    }
}
