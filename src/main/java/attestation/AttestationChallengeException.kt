/*
 * Carries the message for a failure to retrieve an attestation challenge.
 */
package attestation

data class AttestationChallengeException(override val message: String) : AuthenticationException(message) {

    override fun toString(): String = "UnableToRetrieveAttestationChallenge(message=$message)"
}
