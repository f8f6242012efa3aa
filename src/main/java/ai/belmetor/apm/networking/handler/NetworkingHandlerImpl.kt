/*
 * Sends stored APM sessions to the backend as one POST request. The request carries a single
 * parameter, "sessions", which holds the whole JSON array. syncSessions builds the request against
 * the URL from apmUrl, then runs it through a network manager obtained from ServiceLocator and
 * passes on the caller's callbacks.
 */
package ai.belmetor.apm.networking.handler

import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.networkv2.request.RequestParameter
import ai.belmetor.library.networkv2.utils.IBGDomainProvider
import org.json.JSONArray

/**
 * POSTs {"sessions": [...]} to the APM domain's sessions endpoint; a loopback domain (the local
 * stand-in) is served over plain HTTP.
 */
class NetworkingHandlerImpl : NetworkingHandler {
    override fun syncSessions(sessions: JSONArray, callbacks: Request.Callbacks<RequestResponse, Throwable>) {
        val request = Request.Builder()
            .url(apmUrl(SESSIONS_ENDPOINT))
            .method("POST")
            .addParameter(RequestParameter("sessions", sessions))
            .build()
        // A network manager is requested from ServiceLocator on every sync, and the request type
        // is passed as given.
        ServiceLocator.createNetworkManager().doRequestOnSameThread(REQUEST_TYPE_NORMAL, request, callbacks)
    }

    private fun apmUrl(endpoint: String): String {
        val domain = IBGDomainProvider.APMDomain
        val local = domain.startsWith("127.0.0.1") || domain.startsWith("localhost")
        return (if (local) "http://" else "https://") + domain + endpoint
    }

    private companion object {
        const val SESSIONS_ENDPOINT = "/apm/sessions"
        const val REQUEST_TYPE_NORMAL = 1
    }
}
