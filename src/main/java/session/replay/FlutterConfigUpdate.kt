package session.replay

import com.amplitude.android.sessionreplay.config.MaskLevel

/**
 * Updates the masking configuration for all Flutter views currently being recorded.
 *
 * Sends the updated config to every recorder that has an initialized channel.
 */
internal fun ReplayEventProcessor.updateFlutterConfig(maskLevel: MaskLevel?) {
    // Recorders whose channel has no messenger yet are skipped. The quality profile is sent as
    // null.
    pendingEvents.values.forEach { recorder ->
        val channel = (recorder as FlutterViewRecorder).channel
        if (channel.messenger != null) {
            channel.sendMessage(CommandJson.buildCommand("config", maskLevel, null))
        }
    }
}
