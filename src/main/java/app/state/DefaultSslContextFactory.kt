/*
 * Creates a TLS socket factory backed by an SSLContext that uses the platform's default key
 * managers, trust managers and random source. Any failure is logged and yields null.
 */
package app.state

import app.network.tls.TlsSocketFactory
import javax.net.ssl.SSLContext

internal object DefaultSslContextFactory : () -> TlsSocketFactory? {
  override fun invoke(): TlsSocketFactory? {
    return try {
      val sslContext = SSLContext.getInstance("TLS").apply { init(null, null, null) }
      TlsSocketFactory(sslContext)
    } catch (th: Throwable) {
      Log2.d("ConnectionFactory", "Failed to create default SSLSocketFactory", th, true)
      null
    }
  }
}
