/*
 * Holds the HTTP helpers: a SHA-256 pin of a TLS server's leaf public key, and suspending wrappers
 * that turn the callback-based request queue into NetworkResponse results. It also converts JSON
 * arrays into Kotlin arrays. The pin and the array conversions return null instead of throwing.
 */
package app.state

import android.net.Uri
import app.network.BaseNetworkHelper
import app.network.tls.NetworkResponse
import app.network.withDefaultHeaders
import app.request.JsonRequest
import app.request.StringRequest
import java.security.MessageDigest
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hashes the encoded public key of the first X.509 certificate in the server chain. It returns
 * null when there is no such certificate or encoding, or when serverCertificates throws, as it
 * does before the connection is established.
 */
internal fun HttpsURLConnection.getPublicKeyPin(): String? {
	try {
		val chain = serverCertificates.filterIsInstance<X509Certificate>()
		val cert = chain.firstOrNull()
		val key = cert?.publicKey
		val encoded = key?.encoded
		return if (cert != null && key != null && encoded != null) encoded.toSha256Hex() else null
	} catch (x: Throwable) {
		return null
	}
}

private fun ByteArray.toSha256Hex(): String? {
	try {
		val digest = MessageDigest.getInstance("SHA-256").digest(this)
		return digest.joinToString("") { "%02x".format(it) }
	} catch (x: Throwable) {
		return null
	}
}

/**
 * Each param is appended to the URL as an encoded query parameter. The coroutine then stays
 * suspended until the callback built from the continuation resumes it, or until it is cancelled.
 */
internal suspend fun BaseNetworkHelper.getRequest(
	url: String,
	params: Map<String, String> = emptyMap(),
	headers: Map<String, String> = withDefaultHeaders(emptyMap())
): NetworkResponse =
	suspendCancellableCoroutine { cont ->

		val uriBuilder = Uri.parse(url).buildUpon()
		params.onEach { uriBuilder.appendQueryParameter(it.key, it.value) }

		val uri = uriBuilder.build().toString()
		val request = StringRequest(uri, ContinuationResultCallback(cont))
		request.addHeaders(headers)
		enqueue(request)
	}

/**
 * Same suspension pattern as getRequest, but the body is sent as JSON and no default headers are
 * added unless the caller passes them.
 */
internal suspend fun BaseNetworkHelper.postJson(
	url: String,
	body: JSONObject,
	headers: Map<String, String>
): NetworkResponse =
	suspendCancellableCoroutine { cont ->

		val request = JsonRequest(url, body, ContinuationResultCallback(cont))
		request.addHeaders(headers)
		enqueue(request)
	}

/**
 * A single non-integer element makes getInt throw, so the whole conversion yields null rather than
 * a partial array.
 */
internal fun JSONArray.toIntArray(): IntArray? {
	try {
		val list = (0 until length()).map { getInt(it) }
		return list.toIntArray()
	} catch (x: Throwable) {
		return null
	}
}

internal fun JSONArray.toStringArray(): Array<String>? {
	try {
		val list = (0 until length()).map { getString(it) }
		return list.toTypedArray()
	} catch (x: Throwable) {
		return null
	}
}
