/*
 * Wraps another SSLSocketFactory so that every socket it produces passes through configureSocket
 * before being returned. Each createSocket overload forwards its arguments unchanged to the
 * delegate, casts the result to SSLSocket and hands it to the subclass hook, whose return value is
 * what callers receive. The cipher-suite getters forward straight to the delegate, so they report
 * the delegate's lists rather than anything configureSocket narrows.
 */
package app.network.tls

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Base SSLSocketFactory that delegates creation to a wrapped factory.
 * Subclasses must implement configureSocket to apply extra socket settings.
 */
internal abstract class DelegatingSocketFactory(delegate: SSLSocketFactory) : SSLSocketFactory() {
    private val delegateLazy: Lazy<SSLSocketFactory> = lazy { delegate }
    abstract fun configureSocket(sslSocket: SSLSocket): SSLSocket

    @Throws(IOException::class)
    override fun createSocket(): SSLSocket {
        val socket = delegateLazy.value.createSocket()
        // The cast throws ClassCastException if the delegate returns a plain Socket, before
        // configureSocket runs.
        return configureSocket(socket as SSLSocket)
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): SSLSocket {
        val socket = delegateLazy.value.createSocket(host, port)
        return configureSocket(socket as SSLSocket)
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localAddress: InetAddress, localPort: Int): SSLSocket {
        val socket = delegateLazy.value.createSocket(host, port, localAddress, localPort)
        return configureSocket(socket as SSLSocket)
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): SSLSocket {
        val socket = delegateLazy.value.createSocket(host, port)
        return configureSocket(socket as SSLSocket)
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): SSLSocket {
        val socket = delegateLazy.value.createSocket(host, port, localAddress, localPort)
        return configureSocket(socket as SSLSocket)
    }

    @Throws(IOException::class)
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): SSLSocket {
        val newSocket = delegateLazy.value.createSocket(socket, host, port, autoClose)
        return configureSocket(newSocket as SSLSocket)
    }

    override fun getDefaultCipherSuites(): Array<String> = delegateLazy.value.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegateLazy.value.supportedCipherSuites

    companion object
}
