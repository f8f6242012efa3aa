package app.network.tls

import app.network.request.Request

/**
 * Receives each request with its response.
 */
fun interface ResponseCallback {
    fun onResponse(request: Request, result: NetworkResponse)
}
