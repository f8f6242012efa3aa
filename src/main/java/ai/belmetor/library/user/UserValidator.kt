package ai.belmetor.library.user

/**
 * Checks a user value before the SDK keeps it.
 */
internal interface UserValidator {
    fun isValid(value: String?): Boolean
}
