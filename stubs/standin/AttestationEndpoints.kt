// Stands in for the SDK backend's attestation API: challenge, certificate request signing and auth tokens.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.Collections
import java.util.UUID
import org.json.JSONObject

/**
 * Serves <prefix>/challenge (GET), <prefix>/sign and <prefix>/token (POST JSON), as AttestationClient calls them.
 * A request is signed only when its signature verifies; a token is issued only for a certificate this authority
 * issued, shown with a valid signature of "siteId|userId". What it received and issued is kept.
 */
class AttestationEndpoints(private val authority: LocalCertificates) : HttpHandler {
    val challenges: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val issued: MutableList<X509Certificate> = Collections.synchronizedList(mutableListOf())
    val tokens: MutableList<String> = Collections.synchronizedList(mutableListOf())

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
        val (status, answer) = runCatching {
            when {
                path.endsWith("/challenge") -> challenge()
                path.endsWith("/sign") -> sign(JSONObject(body))
                path.endsWith("/token") -> token(JSONObject(body))
                else -> 404 to null
            }
        }.getOrElse { 400 to null }
        val bytes = answer?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun challenge(): Pair<Int, JSONObject> {
        val challenge = Base64.getEncoder().encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
        challenges.add(challenge)
        return 200 to JSONObject().put("challenge", challenge)
    }

    private fun sign(request: JSONObject): Pair<Int, JSONObject?> {
        val der = Base64.getMimeDecoder().decode(request.getString("csr").lines().filterNot { it.startsWith("-----") }.joinToString(""))
        val certificate = authority.issueFor(der) ?: return 400 to null
        issued.add(certificate)
        return 200 to JSONObject().put("certificate", pem(certificate))
    }

    private fun token(request: JSONObject): Pair<Int, JSONObject?> {
        val certificate = CertificateFactory.getInstance("X.509")
            .generateCertificate(request.getString("certificate").byteInputStream()) as X509Certificate
        val signed = "${request.getString("siteId")}|${request.getString("userId")}".toByteArray()
        val valid = certificate in issued &&
            authority.verify(certificate.publicKey, signed, Base64.getDecoder().decode(request.getString("signature")))
        if (!valid) return 401 to null
        val token = UUID.randomUUID().toString()
        tokens.add(token)
        return 200 to JSONObject().put("token", token)
    }

    private fun pem(certificate: X509Certificate): String =
        "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.encoded) + "\n-----END CERTIFICATE-----\n"
}
