package app.request

import app.network.request.Request
import app.network.tls.ResponseCallback

/** A GET whose response body is read as text. */
class StringRequest(url: String, callback: ResponseCallback) : Request(url, callback = callback)
