/*
 * Failure to retrieve an auth token; the message gets a fixed prefix.
 */
package attestation

data class AuthTokenException(val errorMessage: String) : AuthenticationException("Unable to retrieve auth token: $errorMessage") {

    override fun toString(): String = "UnableToRetrieveAuthToken(errorMessage=$errorMessage)"
}
