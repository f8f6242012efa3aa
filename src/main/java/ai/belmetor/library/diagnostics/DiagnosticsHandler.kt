package ai.belmetor.library.diagnostics

import ai.belmetor.library.diagnostics.mappers.SdkEventsMapper
import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * The SDK's self-diagnostics at each session start.
 */
interface DiagnosticsHandler {
    fun startSession()
}

/**
 * Maps the SDK events stored so far into the diagnostics sync parameter.
 */
internal class DiagnosticsSyncHandler(private val sdkEventsMapper: SdkEventsMapper) : DiagnosticsHandler {
    override fun startSession() {
        try {
            val (parameter, nothingPending) = sdkEventsMapper.toRequestParameter()
            if (!nothingPending) {
                BelmetorSDKLogger.v("BELMETOR-Core", "Diagnostics to sync: ${parameter.value.length()} SDK events")
            }
        } catch (e: Exception) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't map the SDK events: ${e.message}")
        }
    }
}
