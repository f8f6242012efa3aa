/*
 * Returns the same SSLSocketFactory, fixed at construction, on every call.
 */
package app.state

import javax.net.ssl.SSLSocketFactory

class SocketFactoryProvider(val factory: SSLSocketFactory) : () -> SSLSocketFactory {
  override fun invoke() = factory
}
