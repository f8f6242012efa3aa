package ai.belmetor.library.networkinterception.delegate.validate

/**
 * The text logged in place of a body that is not captured because of its size.
 */
object BodyFallback {
    @JvmStatic
    fun sizeExceededPlaceholder(maxBytes: Long): String =
        "Body omitted due to its large size > ${formatSize(maxBytes)}"

    operator fun invoke(maxBytes: Long): String = sizeExceededPlaceholder(maxBytes)

    fun fallbackFor(maxBytes: Long): String = sizeExceededPlaceholder(maxBytes)

    fun fallbackBody(maxBytes: Long): String = sizeExceededPlaceholder(maxBytes)

    private fun formatSize(bytes: Long): String = when {
        bytes >= 1024 * 1024 && bytes % (1024 * 1024) == 0L -> "${bytes / (1024 * 1024)}MB"
        bytes >= 1024 && bytes % 1024 == 0L -> "${bytes / 1024}KB"
        else -> "$bytes bytes"
    }
}
