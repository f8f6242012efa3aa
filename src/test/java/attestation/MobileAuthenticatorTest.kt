package attestation

import android.util.Base64
import app.network.tls.HttpClientFactory
import app.network.tls.NetworkHelper
import app.network.tls.RetryConfig
import attestation2.KeyAttestationManager
import com.mellador.MainApplication
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.bouncycastle.asn1.pkcs.CertificationRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

object NoRetries : RetryConfig {
    override val timeoutMs = 5000
    override val maxRetries = 0
    override val backoffMultiplier = 2
    override val retryDelay = 10L
    override val jitter = 0f
}

/** The attestation server's stand-in: checks each signature it is shown before answering. */
class AttestationServer(private val challengeStatus: Int = 200) : Dispatcher() {
    override fun dispatch(request: RecordedRequest): MockResponse {
        val body = request.body.readUtf8().takeIf { it.isNotEmpty() }?.let(::JSONObject)
        return when (request.path) {
            "/attestation/challenge" -> if (challengeStatus != 200) MockResponse().setResponseCode(challengeStatus)
                else json("challenge", Base64.encodeToString(ByteArray(16) { it.toByte() }, Base64.NO_WRAP))
            "/attestation/sign" -> {
                val der = Base64.decode(body!!.getString("csr").lines().filter { !it.startsWith("-----") }.joinToString(""), Base64.DEFAULT)
                val csr = CertificationRequest.getInstance(der)
                val info = csr.certificationRequestInfo
                if (!verify(publicKey(info.subjectPublicKeyInfo.encoded), info.encoded, csr.signature.bytes)) return MockResponse().setResponseCode(400)
                json("certificate", TestTls.issue(info.subject, info.subjectPublicKeyInfo).toPem())
            }
            "/attestation/token" -> {
                val certificate = java.security.cert.CertificateFactory.getInstance("X.509")
                    .generateCertificate(body!!.getString("certificate").byteInputStream())
                val signed = "${body.getString("siteId")}|${body.getString("userId")}".toByteArray()
                if (!verify(certificate.publicKey, signed, Base64.decode(body.getString("signature"), Base64.NO_WRAP))) return MockResponse().setResponseCode(401)
                json("token", "token-" + body.getString("userId"))
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun publicKey(encoded: ByteArray) = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(encoded))

    private fun verify(key: PublicKey, data: ByteArray, signature: ByteArray) =
        Signature.getInstance("SHA256withECDSA").run { initVerify(key); update(data); verify(signature) }

    private fun json(key: String, value: String) = MockResponse().setBody(JSONObject().put(key, value).toString())
}

@RunWith(RobolectricTestRunner::class)
class MobileAuthenticatorTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val server = TestTls.server()

    @After
    fun stop() = server.shutdown()

    private fun authenticator(dispatcher: Dispatcher): MobileAuthenticator {
        server.dispatcher = dispatcher
        server.start()
        AttestationClient.serverUrl = "https://localhost:${server.port}"
        KeyAttestationManager.instance = null
        return MobileAuthenticator(app, NetworkHelper(NoRetries, HttpClientFactory())).apply {
            isEnabled = true
            isRegistered = true
        }
    }

    @Test
    fun registersTheDeviceKeyWithTheFileFallbackAndKeepsTheToken() = runBlocking {
        val authenticator = authenticator(AttestationServer())
        val certificate = authenticator.authenticateSuspend(AuthenticationParams("user-1", "site-1")).getOrThrow()
        assertTrue(certificate.subjectX500Principal.name.contains("CN=user-1"))
        assertEquals("token-user-1", authenticator.logger.value)
        assertEquals(certificate, KeyAttestationManager.getInstance(app).getCertificate())
    }

    @Test
    fun failedChallengeIsReportedAsAttestationChallengeException() = runBlocking {
        val authenticator = authenticator(AttestationServer(challengeStatus = 503))
        val error = authenticator.authenticateSuspend(AuthenticationParams("user-1", "site-1")).exceptionOrNull()
        assertTrue(error.toString(), error is AttestationChallengeException)
    }
}
