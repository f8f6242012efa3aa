/*
 * Builds a labeled, multi-line summary of the ConfigManager settings for logging, with the API key
 * masked. Every value is read at invoke time, so the text reflects the config when the message is
 * requested. Sampling and privacy fields print null when their sub-config is absent.
 */
package session.replay

import com.amplitude.android.sessionreplay.config.ConfigManager

class ConfigDumpLog(
    private val config: ConfigManager,
    private val label: String,
) : Function0<String> {
    override fun invoke(): String {
        val configSource = config.configSource
        val apiKey = maskSecret(config.apiKey)
        val optOut = config.optOut
        val enableRemoteConfig = config.enableRemoteConfig
        val captureEnabled =
            config.sessionReplayConfig.samplingConfig
                ?.captureEnabled
        val sampleRate =
            config.sessionReplayConfig.samplingConfig
                ?.sampleRate
        val maskLevel =
            config.sessionReplayConfig.privacyConfig
                ?.maskLevel

        // trimIndent removes the shared leading indentation, leaving each field two spaces under
        // the label.
        return """
            -------------------------------------------
            $label
              configSource: $configSource
              apiKey: $apiKey
              optOut: $optOut
              enableRemoteConfig: $enableRemoteConfig
              captureEnabled: $captureEnabled
              sampleRate: $sampleRate
              maskLevel: $maskLevel
            -------------------------------------------
            """.trimIndent()
    }

    // Keeps the key out of logs; only its tail is shown.
    private fun maskSecret(value: String?): String =
        when {
            value == null -> "null"
            // A 12-character key prints as four stars plus its last four characters, while a key
            // of eight or fewer characters prints only the stars, so a short key shows no tail.
            value.length > 8 -> "****" + value.takeLast(4)
            else -> "****"
        }
}
