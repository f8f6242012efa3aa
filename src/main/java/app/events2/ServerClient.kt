package app.events2

import app.network.tls.HttpClientFactory

/**
 * The HTTPS client for the SDK's authentication server.
 */
object ServerClient : HttpClientFactory()
