/*
 * Checks and normalizes a custom span name before a span is created. Null or blank names are
 * rejected with an error log and a null result. Other names are trimmed and capped at the
 * configured length, with a warning logged when a name is cut.
 */
package ai.belmetor.apm.customspans.validation

import ai.belmetor.apm.customspans.configuration.CustomSpansConfiguration
import ai.belmetor.apm.logger.internal.InternalLogger

internal class CustomSpanNameValidator
    constructor(private val logger: InternalLogger, private val configProvider: CustomSpansConfiguration) {
        fun validateName(name: String?): String? {
            if (name.isNullOrBlank()) {
                logger.error(INVALID_CUSTOM_SPAN_NAME)
                return null
            }

            val trimmedName = name.trim()
            if (trimmedName.isEmpty()) {
                logger.error(INVALID_CUSTOM_SPAN_NAME)
                return null
            }

            // Example: with a limit of 5, "  abcdefg " trims to "abcdefg" (7 characters) and the
            // method returns "abcde". A limit of 0 returns an empty string, and a negative limit
            // makes take throw.
            val nameLengthLimit = configProvider.nameLengthLimit

            return when {
                // The length cap is nameLengthLimit. A longer name is cut to that many
                // characters. The warning quotes the name as passed in, not the trimmed one.
                trimmedName.length > nameLengthLimit -> {
                    logger.warning(
                        TRUNCATED_CUSTOM_SPAN_NAME.replace(
                            "%R",
                            name,
                        ),
                    )
                    trimmedName.take(nameLengthLimit)
                }

                else -> trimmedName
            }
        }

    private companion object {
        const val TRUNCATED_CUSTOM_SPAN_NAME = "Custom Span %R was truncated as it was too long. Please limit trace names to 150 characters. please refer to the docs (https://docs.vendor.example/docs/android-app-custom-spans)"
        const val INVALID_CUSTOM_SPAN_NAME = "custom span wasn't created. custom span name can't be empty or null."
    }
}
