package app.network

import app.network.request.Request

/**
 * Sends requests in the background; each answer goes to the request's callback.
 */
abstract class BaseNetworkHelper {
    abstract fun enqueue(request: Request)
}
