package ai.belmetor.library.util

internal object AppVariantValidator {
    /**
     * Ensures that the provided AppVariant string meets the required validation criteria.
     * This normalization does the following:
     * - Ensures string is not null, empty, or blank. Returns null if it is.
     * - Trims surrounding whitespace, and cuts trailing characters if the length exceeds 30.
     */
    @JvmStatic
    fun normalizeAppVariant(appVariant: String?): String? {
        return when {
            // isNullOrBlank already covers empty strings, so whitespace-only input also yields
            // null.
            appVariant.isNullOrBlank() || appVariant.isEmpty() -> {
                BelmetorSDKLogger.w("BELMETOR-Core", "AppVariant string cannot be empty or null. Please provide a non-empty string.")
                null
            }

            // The length is measured after trimming. For example, 30 characters surrounded by
            // spaces pass whole.
            appVariant.trim().length > 30 -> {
                BelmetorSDKLogger.w("BELMETOR-Core", "AppVariant string exceeds the 30 character limit. Extra trailing characters will be trimmed.")
                // Keeps the first 30 characters of the trimmed string.
                appVariant.trim().substring(0, 30)
            }

            else -> {
                appVariant.trim()
            }
        }
    }
}
