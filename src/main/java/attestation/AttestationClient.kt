/*
 * Makes the attestation HTTP calls through the network helper, each run in the given scope's
 * context and each reading a JSON body only from a successful response. signCertificateRequest
 * returns the certificate that getAuthToken later takes, together with a signature. The private
 * call wrapper maps every non-authentication failure to the step's own exception, while
 * cancellation passes through untouched.
 */
package attestation

import android.util.Base64
import app.network.tls.NetworkHelper
import app.network.tls.NetworkResponse
import app.network.withDefaultHeaders
import app.state.getRequest
import app.state.postJson
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The attestation server's API: a challenge, the signing of a certificate request, and an auth
 * token for a signed certificate. Each failure is thrown as the step's AuthenticationException.
 */
class AttestationClient(private val networkHelper: NetworkHelper, private val scope: CoroutineScope) {

	suspend fun getChallenge(): ByteArray = call(::AttestationChallengeException) {
		val body = networkHelper.getRequest("$serverUrl/attestation/challenge").jsonBody()
		// The base64 challenge is decoded without line wraps; an empty result fails require, which
		// call turns into AttestationChallengeException.
		Base64.decode(body.getString("challenge"), Base64.NO_WRAP).also { require(it.isNotEmpty()) { "empty challenge" } }
	}

	suspend fun signCertificateRequest(
		csr: String,
		chain: CertificateChain?,
		params: AuthenticationParams
	): X509Certificate = call(::CertificateRequestSignException) {
		// A null chain is sent as an empty JSON array rather than left out.
		val request = JSONObject()
			.put("csr", csr)
			.put("chain", JSONArray(chain?.certificates ?: emptyList<String>()))
			.put("userId", params.userId)
			.put("siteId", params.siteId)
		val pem = networkHelper.postJson("$serverUrl/attestation/sign", request, withDefaultHeaders(emptyMap()))
			.jsonBody().getString("certificate")
		// The PEM text is parsed as X.509; a reply that is not a certificate throws and becomes
		// CertificateRequestSignException.
		CertificateFactory.getInstance("X.509").generateCertificate(pem.byteInputStream()) as X509Certificate
	}

	suspend fun getAuthToken(
		certificate: X509Certificate,
		signature: String,
		params: AuthenticationParams
	): String = call(::AuthTokenException) {
		val request = JSONObject()
			.put("certificate", certificate.toPem())
			.put("signature", signature)
			.put("userId", params.userId)
			.put("siteId", params.siteId)
		networkHelper.postJson("$serverUrl/attestation/token", request, withDefaultHeaders(emptyMap()))
			.jsonBody().getString("token")
	}

	private suspend fun <T> call(error: (String) -> AuthenticationException, block: suspend () -> T): T =
		withContext(scope.coroutineContext) {
			try {
				block()
			} catch (e: AuthenticationException) {
				throw e
			} catch (e: CancellationException) {
				throw e
			} catch (e: Exception) {
				// Any other exception becomes the step's error, carrying its message or, when that
				// is null, its toString.
				throw error(e.message ?: e.toString())
			}
		}

	private fun NetworkResponse.jsonBody(): JSONObject {
		// A non-success status fails with the code and body before any JSON is parsed.
		if (!isSuccessful) throw IllegalStateException("status $statusCode: $body")
		// A null body is parsed as empty text, which JSONObject rejects with a JSONException.
		return JSONObject(body ?: "")
	}

	companion object {
		/** The attestation server; a setting at start may point it elsewhere. */
		@JvmStatic
		@Volatile
		var serverUrl: String = "https://attestation.sample.example"
	}
}
