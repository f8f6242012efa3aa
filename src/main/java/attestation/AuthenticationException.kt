/*
 * Sealed root of authentication failures; the disabled case is one shared instance with a fixed
 * message.
 */
package attestation

sealed class AuthenticationException(override val message: String) : Throwable(message) {

    class AuthenticationDisabledException private constructor() : AuthenticationException("Authentication disabled") {
        companion object {
            val instance = AuthenticationDisabledException()
        }
    }
}
