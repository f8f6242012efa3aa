package app.request

import app.network.request.BodyRequest
import app.network.tls.ResponseCallback
import org.json.JSONObject

/** A POST of a JSON body. */
class JsonRequest(url: String, body: JSONObject, callback: ResponseCallback) : BodyRequest(url, body, callback = callback)
