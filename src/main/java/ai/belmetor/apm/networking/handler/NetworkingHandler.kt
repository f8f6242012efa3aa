package ai.belmetor.apm.networking.handler

import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.Request
import org.json.JSONArray

/** Sends APM data to the APM backend. */
interface NetworkingHandler {
    /** Sends the sessions on the calling thread; the callbacks tell how it went. */
    fun syncSessions(sessions: JSONArray, callbacks: Request.Callbacks<RequestResponse, Throwable>)
}
