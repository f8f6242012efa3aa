/*
 * Accepts a user ID only when it is non-null, not blank, and at most maxLength characters after
 * trimming; it logs an error when the ID is too long.
 */
package ai.belmetor.library.user

import ai.belmetor.library.util.BelmetorSDKLogger

internal class UserIdValidator constructor(private val maxLength: Int = 36) :
    UserValidator {

    private fun isWithinLimit(value: String): Boolean {
        val valueLength = value.trim().length
        // Length is measured after trimming, so with the default of 36, "  abc  " counts as 3.
        val isExceedLimit = valueLength > maxLength
        if (isExceedLimit) {
            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                "User ID Max character counts reached. Please note that you can add User ID with characters count up to 36 characters count Otherwise we will drop."
            )
        }

        return !isExceedLimit
    }

    override fun isValid(value: String?): Boolean {
        return value != null && !value.isBlank() && isWithinLimit(value)
    }
}
