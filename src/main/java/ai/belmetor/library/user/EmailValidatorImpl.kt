package ai.belmetor.library.user

import android.util.Patterns

/**
 * Accepts a value that, once trimmed, is a well-formed email address.
 */
internal class EmailValidatorImpl : UserValidator {
    override fun isValid(value: String?): Boolean =
        !value.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()
}
