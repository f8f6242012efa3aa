/*
 * Lazily supplies the fixed message for failing to get a bitmap's base64 form.
 */
package session.replay

object BitmapBase64ErrorLog :
    Function0<String> {
    override fun invoke(): String = "Error getting base64 for bitmap rendering"
}
