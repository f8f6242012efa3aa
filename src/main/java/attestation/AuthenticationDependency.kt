package attestation

import app.jobs.Dependency
import app.state.Log2
import attestation2.KeyAttestationManager

internal class AuthenticationDependency(
	private val authenticator: Authenticator,
	private val authParams: AuthenticationParams,
	private val keyStore: KeyAttestationManager
) : Dependency {

	override val identifier = DEPENDENCY_IDENTIFIER

	/**
	 * Always yields true, and failures are only logged, so dependent jobs are never blocked.
	 */
	override suspend fun check(result: Map<String, Any>?): Boolean {
		return try {

			if (!authenticator.isEnabled || !authenticator.isSupported) {
				return true // this dependency should not be the reason job do not execute
			}

			if (authParams.userId.isEmpty() || authParams.siteId.isEmpty()) {
				return true //we have not logged in user yet so this job should run
			}

			// A missing certificate counts the same as an invalid one.
			val hasCertificate = keyStore.getCertificate()?.isValid() ?: false
			// An unregistered authenticator needs no token; otherwise logger must hold a non-empty
			// value.
			val hasAuthToken = authenticator.isRegistered.not() || authenticator.logger.value.isNullOrEmpty().not()

			if (hasCertificate && hasAuthToken) {
				return true // dependency ok
			}

			// Reached only when the certificate or token is missing; the result only drives
			// logging.
			val registrationResult = authenticator.authenticateSuspend(authParams)
			registrationResult.onFailure { exception ->
				Log2.d(
					TAG_DEBUG,
					"Authentication failure: ${exception.message}",
					exception,
					authenticator.isPending
				)
			}
			registrationResult.onSuccess { certificate ->
				val isDependencyOk = certificate.isValid()
				if (isDependencyOk.not()) {
					Log2.d(
						TAG_DEBUG,
						"Authentication failure because server returned certificate which is invalid, certificate: ${certificate.toPem()}",
						null,
						authenticator.isPending
					)
				}
			}

			return true

		} catch (e: Throwable) {
			//caution: to be sure that this dependency will not stop jobs that are dependent on it...
			//we are just not throwing exceptions but instead return true in case of any failure
			true
		}

	}

	companion object {
		/**
		 * Must equal the identifier that addAuthenticationDependency adds as a requirement.
		 */
		const val DEPENDENCY_IDENTIFIER = "authentication_dependency"
		const val TAG_DEBUG = "FTRMobileAuthenticator"
	}
}
