package session.replay

/**
 * An encoded image and the hex hash that names it.
 */
data class HashResult(
    val hash: String,
    val encoded: String,
)

/**
 * The image formats the recorder encodes.
 */
enum class ImageFormat {
    WEBP,
}

/**
 * The event type a web page sends when its viewport changes.
 */
const val ViewportResized = "ViewportResized"
