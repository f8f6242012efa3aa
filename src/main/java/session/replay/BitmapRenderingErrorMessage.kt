/*
 * A fixed error message for bitmap rendering, built only when invoked through the shared instance.
 */
package session.replay

internal class BitmapRenderingErrorMessage : () -> String {
    override fun invoke(): String {
        return "AndroidViewBitmapRendering: Error getting base64 for bitmap rendering"
    }

    companion object {
        @JvmField
        val instance = BitmapRenderingErrorMessage()
    }
}
