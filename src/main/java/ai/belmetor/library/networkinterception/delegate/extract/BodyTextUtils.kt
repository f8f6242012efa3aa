package ai.belmetor.library.networkinterception.delegate.extract

import ai.belmetor.library.networkinterception.delegate.validate.BodyFallback

/**
 * Extracts text from body stream — returns fallback if too large, null if not plain text, actual text for
 * readable content.
 */
internal fun PlainTextBodyStream.extractBodyText(): String? =
    when {
        // This is checked first because the buffer was cleared when the limit was hit, while
        // isPlainText can still be true.
        isLimitReached -> BodyFallback.fallbackFor(maxBytes)
        isPlainText -> toString()
        else -> null
    }
