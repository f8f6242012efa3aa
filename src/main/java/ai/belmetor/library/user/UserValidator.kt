package ai.belmetor.library.user

/**
 * Checks a user-supplied value (an id, an email) before the SDK stores it.
 */
interface UserValidator {
    fun isValid(value: String?): Boolean
}
