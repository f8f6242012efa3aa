/*
 * Fetches the session replay config from the remote config server and hands it to ConfigManager
 * together with the update callback. A missing config only produces a warning. An exception is
 * logged with its stack trace instead of propagating.
 */
package session.replay

import android.content.Context
import com.amplitude.android.sessionreplay.config.ConfigManager
import com.amplitude.android.sessionreplay.config.SessionReplayConfig

internal class RemoteConfigFetcher(
    private val configManager: ConfigManager,
    private val context: Context,
    private val apiKey: String,
    private val onConfigUpdated: (SessionReplayConfig?) -> Unit,
) {
    // Fetches the remote config and applies it; failures are logged, not thrown.
    fun fetch() {
        try {
            // The manager's apiKey and this fetcher's apiKey are passed as separate arguments,
            // along with the app's package name and the manager's storage.
            val remoteConfig =
                configManager.remoteConfigServer.fetch(
                    configManager.apiKey,
                    context.packageName,
                    apiKey,
                    configManager.storage,
                )

            if (remoteConfig == null) {
                configManager.sessionReplayLogger.warnLazy(MissingRemoteConfigMessage(configManager))
                // This early return also skips logConfig, so a missing remote config leaves the
                // config unlogged.
                return
            }

            configManager.sessionReplayLogger.infoLazy(RemoteConfigFetchedMessage)
            // The source is marked remote before the update runs, so the callback and later
            // logging see the new source.
            configManager.configSource = "remote"
            configManager.updateConfigWithRemoteConfig(remoteConfig, onConfigUpdated)
        } catch (e: Exception) {
            configManager.sessionReplayLogger.errorLazyWithThrowable(e, ConfigErrorMessage(e))
        }

        // This runs after a successful update and also after a caught exception, so the current
        // config is logged either way.
        configManager.logConfig()
    }

}
