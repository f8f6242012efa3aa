package ai.belmetor.library.logging

import ai.belmetor.library.user.UserEventParam
import ai.belmetor.library.util.BelmetorSDKLogger

class UserEventParamValidator {

    /**
     * Returns kept params in input order with trimmed keys and values. A null array yields an
     * empty list.
     */
    fun validateParams(params: Array<UserEventParam?>?): List<UserEventParam> {
        // Track validation state across all parameters
        val ctx = ValidationContext()

        if (params == null) {
            return ctx.validParams
        }

        // Validate each parameter
        for (param in params) {
            if (!isValidParam(param, ctx)) {
                continue
            }
            // isValidParam has already rejected null or blank keys and values after trimming. The
            // trimmed strings are what get stored.
            val key = param?.key?.trim() ?: continue
            val value = param.value?.trim() ?: continue

            // All validations passed, add to valid params
            ctx.validParams.add(UserEventParam(key, value))
        }

        return ctx.validParams
    }

    /**
     * Validates a single user event parameter and registers it as seen when valid.
     *
     * @param param The parameter to validate
     * @param ctx Holds all state required for the current validation pass
     * @return true if the parameter passed all checks and its key was registered
     */
    @Suppress("ReturnCount")
    private fun isValidParam(param: UserEventParam?, ctx: ValidationContext): Boolean {
        // Null param check
        if (param == null) {
            BelmetorSDKLogger.e(LOG_TAG, "UserEvent parameter is null, skipping")
            return false
        }

        // Every check below uses the trimmed strings. A key padded with spaces passes the
        // 50-character limit if its trimmed form fits, and " a" duplicates "a".
        val key = param.key?.trim()
        val value = param.value?.trim()

        if (!isValidKey(key)) {
            return false
        }
        if (!isValidValue(key, value)) {
            return false
        }
        // The duplicate check runs before the count check, so once the limit is hit a repeated key
        // still logs the duplicate message.
        if (isDuplicateKey(key!!, ctx)) {
            return false
        }
        // Check parameter count limit (15 max)
        if (isParamLimitReached(ctx)) {
            return false
        }

        // A key is registered only after every check passes, so a rejected param never blocks a
        // later one with the same key.
        ctx.seenKeys.add(key)
        return true
    }

    private fun isValidKey(key: String?): Boolean {
        if (key.isNullOrEmpty()) {
            BelmetorSDKLogger.e(LOG_TAG, "UserEvent parameter key is null or empty, skipping parameter")
            return false
        }
        if (key.length > MAX_KEY_LENGTH) {
            BelmetorSDKLogger.e(
                LOG_TAG,
                "UserEvent parameter key '$key' exceeds maximum length of $MAX_KEY_LENGTH characters, skipping parameter",
            )
            return false
        }
        return true
    }

    private fun isValidValue(key: String?, value: String?): Boolean {
        if (value.isNullOrEmpty()) {
            BelmetorSDKLogger.e(LOG_TAG, "UserEvent parameter value is null or empty, skipping parameter")
            return false
        }
        if (value.length > MAX_VALUE_LENGTH) {
            BelmetorSDKLogger.e(
                LOG_TAG,
                "UserEvent parameter value for key '$key' exceeds maximum length of $MAX_VALUE_LENGTH characters," +
                    " skipping parameter",
            )
            return false
        }
        return true
    }

    private fun isDuplicateKey(key: String, ctx: ValidationContext): Boolean {
        if (ctx.seenKeys.contains(key)) {
            BelmetorSDKLogger.e(LOG_TAG, "UserEvent parameter key '$key' is duplicated, skipping duplicate parameter")
            return true
        }
        return false
    }

    private fun isParamLimitReached(ctx: ValidationContext): Boolean {
        // Uses >= because this runs before the add. With 15 already kept, the 16th and every later
        // param is refused.
        if (ctx.validParams.size >= MAX_PARAM_COUNT) {
            if (!ctx.maxCountErrorLogged) {
                BelmetorSDKLogger.e(
                    LOG_TAG,
                    "UserEvent exceeded maximum parameter count of $MAX_PARAM_COUNT, ignoring remaining parameters",
                )
                ctx.maxCountErrorLogged = true // Only log this error once per validation call
            }
            return true
        }
        return false
    }

    /**
     * Holds mutable bookkeeping state shared across one validation pass.
     */
    private data class ValidationContext(
        val seenKeys: MutableSet<String> = mutableSetOf(),
        val validParams: MutableList<UserEventParam> = mutableListOf(),
        var maxCountErrorLogged: Boolean = false,
    )

    companion object {
        private const val LOG_TAG = "BELMETOR-Core"
        private const val MAX_PARAM_COUNT = 15
        private const val MAX_KEY_LENGTH = 50
        private const val MAX_VALUE_LENGTH = 200
    }
}
