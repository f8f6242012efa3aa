/*
 * Runs MobileAuthenticator against a local HTTPS server that serves AttestationEndpoints under
 * /attestation with certificates from TestTls. authenticator() points the shared
 * AttestationClient.serverUrl at the server's port and clears KeyAttestationManager.instance
 * before building the authenticator, so neither state carries over between tests. It then marks
 * the authenticator enabled and registered. One test checks a full registration: the issued
 * certificate, the token the server handed out and the certificate held by the key manager. The
 * other stops the server first and expects an AttestationChallengeException.
 */
package attestation

import app.network.tls.HttpClientFactory
import app.network.tls.NetworkHelper
import app.network.tls.RetryConfig
import attestation2.KeyAttestationManager
import com.mellador.MainApplication
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.AttestationEndpoints

@RunWith(RobolectricTestRunner::class)
class MobileAuthenticatorTest {
    /**
     * Retry settings handed to NetworkHelper: a 5000 ms timeout, maxRetries of 0 and no jitter.
     */
    private object NoRetries : RetryConfig {
        override val timeoutMs = 5000
        override val maxRetries = 0
        override val backoffMultiplier = 2
        override val retryDelay = 10L
        override val jitter = 0f
    }

    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val endpoints = AttestationEndpoints(TestTls.certificates)
    /**
     * Port 0 lets the system choose a free port, which the tests read back from
     * server.address.port. A fresh server starts with each test instance.
     */
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        httpsConfigurator = HttpsConfigurator(TestTls.certificates.serverContext())
        createContext("/attestation", endpoints)
        start()
    }

    /**
     * Stops the server without waiting for open exchanges.
     */
    @After
    fun stop() = server.stop(0)

    private fun authenticator(port: Int): MobileAuthenticator {
        AttestationClient.serverUrl = "https://localhost:$port"
        // Clearing the singleton makes getInstance build a new manager, so no certificate from an
        // earlier test is found.
        KeyAttestationManager.instance = null
        return MobileAuthenticator(app, NetworkHelper(NoRetries, HttpClientFactory())).apply {
            isEnabled = true
            isRegistered = true
        }
    }

    @Test
    fun registersTheDeviceKeyWithTheFileFallbackAndKeepsTheToken() = runBlocking {
        val authenticator = authenticator(server.address.port)
        val certificate = authenticator.authenticateSuspend(AuthenticationParams("user-1", "site-1")).getOrThrow()
        assertTrue(certificate.subjectX500Principal.name.contains("CN=user-1"))
        assertEquals(listOf(certificate), endpoints.issued)
        // The single token the endpoints issued must be the one held in
        // authenticator.logger.value.
        assertEquals(endpoints.tokens.single(), authenticator.logger.value)
        assertEquals(certificate, KeyAttestationManager.getInstance(app).getCertificate())
    }

    @Test
    fun unreachableChallengeIsReportedAsAttestationChallengeException() = runBlocking {
        val port = server.address.port
        // The port is read before stopping, so the authenticator targets a port where nothing
        // listens any more.
        server.stop(0)
        val error = authenticator(port).authenticateSuspend(AuthenticationParams("user-1", "site-1")).exceptionOrNull()
        assertTrue(error.toString(), error is AttestationChallengeException)
    }
}
