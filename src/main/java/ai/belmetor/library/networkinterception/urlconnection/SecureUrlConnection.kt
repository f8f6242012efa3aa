/*
 * Adds HTTPS-specific accessors to the intercepting connection by reading and writing the
 * HttpsURLConnection held in the inherited connectionDelegate field. The factory supplies the
 * secure connection at construction and passes it up to InterceptedUrlConnection.
 */
package ai.belmetor.library.networkinterception.urlconnection

import ai.belmetor.library.networkinterception.NetworkLogProcessor
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate
import java.net.URL
import java.security.Principal
import java.security.cert.Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocketFactory

/**
 * Every cast below relies on `connectionDelegate` being the HttpsURLConnection passed in here. HTTPS-only
 * getters and setters go straight to it, with no interception.
 */
internal class SecureUrlConnection(
    url: URL,
    connectionDelegate: HttpsURLConnection,
    interceptorDelegate: NetworkInterceptorDelegate<*, *>,
    processor: NetworkLogProcessor
) : InterceptedUrlConnection(url, connectionDelegate, interceptorDelegate, processor) {

    /**
     * A new verifier only affects the handshake if it is set before the connection is made.
     */
    fun setHostnameVerifier2(v: HostnameVerifier?) {
        (connectionDelegate as HttpsURLConnection).hostnameVerifier = v
    }

    fun setSslSocketFactory(factory: SSLSocketFactory?) {
        (connectionDelegate as HttpsURLConnection).sslSocketFactory = factory
    }

    /**
     * HttpsURLConnection throws IllegalStateException here if the connection has not been
     * established yet.
     */
    fun getCipherSuite2(): String? = (connectionDelegate as HttpsURLConnection).cipherSuite

    fun getHostnameVerifier2(): HostnameVerifier? =
        (connectionDelegate as HttpsURLConnection).hostnameVerifier

    fun getLocalCertificates2(): Array<Certificate>? =
        (connectionDelegate as HttpsURLConnection).localCertificates

    fun getLocalPrincipal2(): Principal? = (connectionDelegate as HttpsURLConnection).localPrincipal

    /**
     * Besides the declared exception, this throws IllegalStateException before a connection
     * exists.
     */
    @Throws(SSLPeerUnverifiedException::class)
    fun getPeerPrincipal2(): Principal? = (connectionDelegate as HttpsURLConnection).peerPrincipal

    fun getSslSocketFactory(): SSLSocketFactory? = (connectionDelegate as HttpsURLConnection).sslSocketFactory

    /**
     * This fails in the same ways as getPeerPrincipal2, before connecting or when the peer is
     * unverified.
     */
    @Throws(SSLPeerUnverifiedException::class)
    fun getServerCertificates2(): Array<Certificate>? =
        (connectionDelegate as HttpsURLConnection).serverCertificates
}
