package attestation

import app.state.ObservableValue
import java.security.cert.X509Certificate

/**
 * Registers the device key with the attestation server. logger holds the auth token once one is
 * issued.
 */
interface Authenticator {
	val isSupported: Boolean
	var isEnabled: Boolean
	var isRegistered: Boolean
	var isPending: Boolean
	val logger: ObservableValue<String?>

	fun authenticateAsync(
		params: AuthenticationParams,
		onSuccess: (certificate: X509Certificate?) -> Unit,
		onFailure: (throwable: Throwable) -> Unit,
		finally: () -> Unit
	)

	suspend fun authenticateSuspend(params: AuthenticationParams): Result<X509Certificate>
}
