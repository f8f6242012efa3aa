package ai.belmetor.library.networkv2

/**
 * Which logged request and response bodies are kept: none of a multipart body, none over 1 MB.
 */
object BodyBufferHelper {
    private const val MAX_BODY_SIZE = 1024L * 1024L

    /**
     * An unknown size (negative) is allowed.
     */
    @JvmStatic
    fun isBodySizeAllowed(size: Long): Boolean = size <= MAX_BODY_SIZE

    @JvmStatic
    fun isMultipartType(contentType: String): Boolean = contentType.contains("multipart", ignoreCase = true)
}
