/*
 * Checks a TraceAttribute before it is kept. The key and value are first trimmed in place. The key
 * must then be non-empty and no longer than maxKeyLength, and the value, if present, must be
 * non-empty and no longer than maxValueLength. A failing attribute yields null after an error
 * naming the key and trace is sent to the internal logger. A passing attribute is returned as the
 * same instance, and an exception is reported, logged and also yields null.
 */
package ai.belmetor.apm.networkinterception.v2.attribute

import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage

internal class TraceAttributeSanitizer(
    private val logger: InternalLogger,
    private val maxKeyLength: Int,
    private val maxValueLength: Int,
) : Sanitizer<TraceAttribute> {
    fun sanitizeAttribute(item: TraceAttribute): TraceAttribute? {
        return runCatching {
            // Trimming happens before validation, so a key or value made only of spaces becomes
            // empty and is rejected. The input object is changed even when it is rejected.
            trimAttribute(item).takeIf(::isValid)
        }.onFailure { e ->
            val message = constructErrorMessage(null, e)
            InstabugCore.reportError(e, message)
            BelmetorSDKLogger.e("BELMETOR-APM", message, e)
        }.getOrNull()
    }

    private fun trimAttribute(attribute: TraceAttribute): TraceAttribute =
        attribute.apply {
            setKey(attribute.getKey()?.trim())
            setValue(attribute.getValue()?.trim())
        }

    private fun isValid(attribute: TraceAttribute): Boolean = isKeyValid(attribute) && isValueValid(attribute)

    private fun isKeyValid(attribute: TraceAttribute): Boolean {
        // ifEmpty turns an empty key into null, so a null key and an empty key both get the
        // empty-key message.
        val key = attribute.getKey()?.ifEmpty { null } ?: run {
            logEmptyKey(attribute)
            return false
        }
        // Example: with maxKeyLength 30, a trimmed key of 31 characters is rejected.
        if (key.length > maxKeyLength) {
            logKeyTooLong(attribute, key)
            return false
        }
        return true
    }

    private fun logKeyTooLong(attribute: TraceAttribute, key: String) {
        logger.e(
            "Trace attribute \"\$s1\" wasn't added to \"\$s2\" as it was too long. Please limit attribute key names to 30 characters."
                .replace("\$s1", key)
                .replace("\$s2", attribute.getName()),
        )
    }

    // A missing value is allowed; only empty or too long values are rejected.
    private fun isValueValid(attribute: TraceAttribute): Boolean = attribute.getValue()?.let { value ->
        if (value.isEmpty()) {
            logEmptyValue(attribute)
            false
        } else if (value.length <= maxValueLength) {
            true
        } else {
            logValueTooLong(attribute)
            false
        }
    } ?: true

    private fun logValueTooLong(attribute: TraceAttribute) {
        logger.e(
            "Trace attribute \"\$s1\" wasn't added to \"\$s2\" as its value was too long. Please limit trace attribute values to 60 characters."
                .replace("\$s1", attribute.getKey().orEmpty())
                .replace("\$s2", attribute.getName()),
        )
    }

    private fun logEmptyValue(attribute: TraceAttribute) {
        logger.e(
            "Trace attribute \"\$s1\" wasn't added to \"\$s2\". Trace attribute value can't be empty string."
                .replace("\$s1", attribute.getKey().orEmpty())
                .replace("\$s2", attribute.getName()),
        )
    }

    private fun logEmptyKey(attribute: TraceAttribute) {
        logger.e(
            "Trace attribute wasn't added to \"\$s\". Trace attribute key can't be null or empty string."
                .replace("\$s", attribute.getName()),
        )
    }

    /**
     * The Sanitizer interface method delegates here, so callers through the interface get the same
     * trimming, checks and exception handling.
     */
    override fun sanitize(item: TraceAttribute): TraceAttribute? = sanitizeAttribute(item)
}
