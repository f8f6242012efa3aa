package ai.belmetor.library.diagnostics

import ai.belmetor.library.diagnostics.mappers.SdkEventsMapper
import ai.belmetor.library.diagnostics.sdkEvents.di.SdkEventsServiceLocator
import ai.belmetor.library.networkv2.NetworkManager
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * The SDK's self-diagnostics at each session start.
 */
interface DiagnosticsHandler {
    fun startSession()
}

/**
 * Sends the SDK events stored so far with the diagnostics sync request; the counts sent are taken
 * off the stored ones once the backend has them.
 */
internal class DiagnosticsSyncHandler(private val sdkEventsMapper: SdkEventsMapper) : DiagnosticsHandler {
    override fun startSession() {
        try {
            val (parameter, nothingPending) = sdkEventsMapper.toRequestParameter()
            if (nothingPending || parameter.value.length() == 0) return
            BelmetorSDKLogger.v("BELMETOR-Core", "Diagnostics to sync: ${parameter.value.length()} SDK events")
            val request = Request.Builder().endpoint("/diagnostics").method("POST").addParameter(parameter).build()
            NetworkManager().doRequest("CORE", 1, request, object : Request.Callbacks<RequestResponse, Throwable> {
                override fun onSucceeded(response: RequestResponse?) =
                    SdkEventsServiceLocator.cache.removeEventCounts(parameter.value)

                override fun onFailed(error: Throwable?) =
                    BelmetorSDKLogger.e("BELMETOR-Core", "Syncing the SDK events failed, they stay for the next session", error)
            })
        } catch (e: Exception) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't map the SDK events: ${e.message}")
        }
    }
}
