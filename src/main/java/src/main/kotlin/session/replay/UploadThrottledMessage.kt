/*
 * A single shared instance supplies a fixed log text for throttled uploads.
 */
package session.replay

internal object UploadThrottledMessage : () -> String {
    override fun invoke() = "Upload throttled"
}
