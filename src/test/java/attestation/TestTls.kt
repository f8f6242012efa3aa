package attestation

import okhttp3.mockwebserver.MockWebServer
import standin.LocalCertificates

/** The stand-in's certificates, trusted by this JVM, for local HTTPS servers. */
object TestTls {
    val certificates = LocalCertificates("config.sample.example", "mobile.sample.example", "mobile-unsigned.sample.example").also { it.trustInJvm() }

    fun server(): MockWebServer = MockWebServer().apply { useHttps(certificates.serverContext().socketFactory, false) }
}
