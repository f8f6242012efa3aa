/*
 * Implements Authenticator over an attestation client and a key attestation manager, running work
 * on coroutine scopes. The secondary constructors build these dependencies in a chain. The
 * client-certificate constructor wraps the certificate in an mTLS HttpClientFactory inside a
 * NetworkHelper. The next constructor turns that into an AttestationClient sharing the chosen
 * scope, plus a key store from the factory. Both entry points pass the params to SdkStateCheck,
 * while the enabled, registered and pending flags and the logger hold mutable state that callers
 * read.
 */
package attestation

import android.content.Context
import android.os.Build
import app.network.tls.HttpClientFactory
import app.network.tls.MtlsConfigurator
import app.network.tls.RetryConfig
import app.network.tls.NetworkHelper
import app.state.AppScopes
import app.state.DeviceInfo
import app.state.ObservableValue
import attestation2.KeyAttestationManager
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class MobileAuthenticator(
	private val authenticatorSerialScope: CoroutineScope,
	internal val authServerClient: AttestationClient,
	internal val keysStore: KeyAttestationManager
	): Authenticator {

	/**
	 * Evaluated once at construction; requires API level 23 or higher.
	 */
	override val isSupported = (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.M)
	override var isEnabled = false
	override var isRegistered = false
	override var isPending = false
	override val logger = ObservableValue<String?>(null)

	private var job: Job? = null

	var timeoutMillis: Long = TimeUnit.MINUTES.toMillis(5)
	var retryCount = 2

	/**
	 * Delegates to the NetworkHelper constructor, so the default serial scope tagged with TAG
	 * applies.
	 */
	constructor(
		context: Context,
		networkConfiguration: RetryConfig,
		clientCertificate: ByteArray
	) : this(
		context,
		NetworkHelper(
			networkConfiguration,
			HttpClientFactory(TlsContextProvider(MtlsConfigurator(clientCertificate)))
		)
	)

	constructor(
		context: Context,
		networkHelper: NetworkHelper,
		coroutineScope: CoroutineScope = AppScopes.serialScope(TAG)
	) : this(
		coroutineScope,
		AttestationClient(networkHelper, coroutineScope),
		KeyAttestationManager.factory.getKeyStore(context)
	)

	override fun authenticateAsync(
		params: AuthenticationParams,
		onSuccess: (certificate: X509Certificate?) -> Unit,
		onFailure: (throwable: Throwable) -> Unit,
		finally: () -> Unit
	) {
		// Launches on the default scope rather than the serial scope, returns at once and reports
		// only through the callbacks.
		AppScopes.defaultScope.launch {
			SdkStateCheck(
				params,
				onSuccess,
				onFailure,
				finally
			)
		}
	}

	override suspend fun authenticateSuspend(params: AuthenticationParams): Result<X509Certificate> {
		// Runs the check with the serial scope's context and suspends the caller until it yields
		// the Result.
		return withContext(authenticatorSerialScope.coroutineContext) {
			SdkStateCheck(
				params
			)
		}
	}
	
	internal companion object {
		private const val TAG = "FTRMobileAuthenticator"
	}
}
