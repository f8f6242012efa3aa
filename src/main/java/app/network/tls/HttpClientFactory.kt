package app.network.tls

import attestation.TlsContextProvider
import javax.net.ssl.HttpsURLConnection

/**
 * Opens HTTPS connections; with a TLS context provider, the client certificate is presented
 * (mTLS). Without one, or when its context cannot be built, the default socket factory is used.
 */
open class HttpClientFactory internal constructor(
    private val tlsContextProvider: TlsContextProvider?,
) : ConnectionFactory() {

    constructor() : this(null)

    private val mtlsSocketFactory by lazy { tlsContextProvider?.sslContext?.let(::TlsSocketFactory) }

    override fun createConnection(serverUrl: String): HttpsURLConnection =
        super.createConnection(serverUrl).also { connection ->
            mtlsSocketFactory?.let { connection.sslSocketFactory = it }
        }
}
