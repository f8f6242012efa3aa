/*
 * Narrows each socket created through the wrapped context's factory to TLSv1.2 and TLSv1.3 and to
 * a fixed list of cipher suites. configureSocket intersects the socket's supported protocols and
 * suites with these allow-lists and enables the result. It skips either step when the intersection
 * is empty, so the socket keeps its current settings rather than ending up with nothing enabled.
 */
package app.network.tls

import app.state.Log2
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

/**
 * Socket factory that limits enabled protocols and cipher suites to an allowed set,
 * as long as the socket supports at least one of them.
 */
internal class TlsSocketFactory(sslContext: SSLContext) : DelegatingSocketFactory(sslContext.socketFactory) {
    companion object {
        private val allowedProtocols = arrayOf("TLSv1.2", "TLSv1.3")

        private val allowedCipherSuites = arrayOf(
            // TLS 1.3
            "TLS_AES_128_GCM_SHA256",
            "TLS_AES_256_GCM_SHA384",
            "TLS_CHACHA20_POLY1305_SHA256",

            // TLS 1.2 modern AEAD + ECDHE
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256",
            "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256",

            // TLS 1.2 CBC
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",

            // TLS 1.2 (RSA)
            "TLS_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_RSA_WITH_AES_128_CBC_SHA",
            "TLS_RSA_WITH_AES_256_CBC_SHA",

            // Legacy 3DES
            "SSL_RSA_WITH_3DES_EDE_CBC_SHA"
        )
    }

    override fun configureSocket(sslSocket: SSLSocket): SSLSocket {
        return try {
            val supported = sslSocket.supportedProtocols
            // Order follows the socket's supported list, not allowedProtocols: supported [TLSv1,
            // TLSv1.1, TLSv1.2] gives [TLSv1.2].
            val enabledProtocols = supported.filter { allowedProtocols.contains(it) }.toTypedArray()
            if (enabledProtocols.isNotEmpty()) {
                sslSocket.enabledProtocols = enabledProtocols
            }

            val supportedCipherSuites = sslSocket.supportedCipherSuites
            // Suites absent from the allow-list are dropped even if the socket enabled them by
            // default.
            val enabledCipherSuites = supportedCipherSuites.filter { allowedCipherSuites.contains(it) }.toTypedArray()
            if (enabledCipherSuites.isNotEmpty()) {
                sslSocket.enabledCipherSuites = enabledCipherSuites
            }
            sslSocket
        } catch (e: Throwable) {
            Log2.logWarning("SSLSocketFactory", "Failed to configure socket", e, true)
            sslSocket
        }
    }

}
