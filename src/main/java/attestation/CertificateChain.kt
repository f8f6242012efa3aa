package attestation

/**
 * The attestation key's certificate chain, leaf first, as PEM texts.
 */
data class CertificateChain(val certificates: List<String>)
