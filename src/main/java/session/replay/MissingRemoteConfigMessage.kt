/*
 * Lazily builds a log message saying that remote config is missing and which config source is used
 * instead.
 */
package session.replay

import com.amplitude.android.sessionreplay.config.ConfigManager

internal class MissingRemoteConfigMessage(private val manager: ConfigManager) : () -> String {
    override fun invoke(): String {
        return "Missing remote config, using ${manager.configSource} config"
    }
}
