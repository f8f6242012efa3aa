package attestation

import android.util.Base64
import java.security.cert.X509Certificate
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Registers the device: fetches a challenge, creates the attested key pair, has the server sign a
 * request for it, and keeps the certificate. When tokens are used (isRegistered), the auth token
 * for the certificate is put into logger. A challenge lives timeoutMillis; a registration that
 * takes longer starts again, up to retryCount times.
 */
internal suspend fun MobileAuthenticator.SdkStateCheck(params: AuthenticationParams): Result<X509Certificate> =
	runCatching {
		if (!isEnabled) throw AuthenticationException.AuthenticationDisabledException.instance
		var attempt = 0
		var certificate: X509Certificate? = null
		while (certificate == null) {
			try {
				certificate = withTimeout(timeoutMillis) { register(params) }
			} catch (e: TimeoutCancellationException) {
				if (attempt++ >= retryCount) throw e
			}
		}
		certificate
	}

internal suspend fun MobileAuthenticator.SdkStateCheck(
	params: AuthenticationParams,
	onSuccess: (certificate: X509Certificate?) -> Unit,
	onFailure: (throwable: Throwable) -> Unit,
	finally: () -> Unit
) {
	try {
		SdkStateCheck(params).onSuccess(onSuccess).onFailure(onFailure)
	} finally {
		finally()
	}
}

private suspend fun MobileAuthenticator.register(params: AuthenticationParams): X509Certificate {
	val challenge = authServerClient.getChallenge()
	val keyPair = keysStore.generateKeyPair(challenge)
	val csr = CertificateUtils.createCsr(keyPair, params)
	val certificate = authServerClient.signCertificateRequest(csr, keysStore.getAttestationChain(), params)
	keysStore.storeCertificate(certificate)
	if (isRegistered) {
		val signature = keysStore.createSignature()?.run {
			update("${params.siteId}|${params.userId}".toByteArray())
			Base64.encodeToString(sign(), Base64.NO_WRAP)
		} ?: throw AuthTokenException("no signing key")
		logger.setValue(authServerClient.getAuthToken(certificate, signature, params))
	}
	return certificate
}
