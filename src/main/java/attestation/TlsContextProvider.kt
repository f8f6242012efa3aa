package attestation

import app.network.tls.MtlsConfigurator
import javax.net.ssl.SSLContext

/**
 * Gives the mTLS context built from the client certificate; null when it cannot be built.
 */
internal class TlsContextProvider(private val configurator: MtlsConfigurator) {
    val sslContext: SSLContext? get() = configurator.sslContext
}
