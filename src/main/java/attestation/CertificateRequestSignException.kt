/*
 * Carries the message for a failure to sign a certificate request.
 */
package attestation

data class CertificateRequestSignException(override val message: String) : AuthenticationException(message) {

    override fun toString(): String = "UnableToSignCertificateRequest(message=$message)"
}
