package com.amplitude.android.sessionreplay.config

import android.content.Context
import session.replay.ConfigDumpLog
import session.replay.ForwardingLogger
import session.replay.MissingPrivacyConfigMessage
import session.replay.MissingSamplingConfigLog
import session.replay.RecordingDispatchers
import session.replay.RemoteConfigFetcher
import session.replay.ReplayStorage

/**
 * Holds the recorder's config: the local one given at start, replaced by the remote config when
 * one is fetched.
 */
class ConfigManager internal constructor(
    val apiKey: String,
    val optOut: Boolean,
    val enableRemoteConfig: Boolean,
    initialConfig: SessionReplayConfig,
    internal val remoteConfigServer: RemoteConfigServer,
    internal val storage: ReplayStorage,
    private val dispatchers: RecordingDispatchers,
    internal val sessionReplayLogger: ForwardingLogger,
) {
    @Volatile
    var configSource: String = "local"

    @Volatile
    var sessionReplayConfig: SessionReplayConfig = initialConfig
        private set

    /**
     * Fetches the remote config off the main thread and hands it to [onConfigUpdated]; with
     * remote config disabled only the local config is logged.
     */
    fun fetchRemoteConfig(
        context: Context,
        library: String,
        onConfigUpdated: (SessionReplayConfig?) -> Unit,
    ) {
        if (!enableRemoteConfig) {
            logConfig()
            return
        }
        dispatchers.runInBackground {
            RemoteConfigFetcher(this, context, library, onConfigUpdated).fetch()
        }
    }

    fun updateConfigWithRemoteConfig(
        remoteConfig: SessionReplayConfig,
        onConfigUpdated: (SessionReplayConfig?) -> Unit,
    ) {
        if (remoteConfig.privacyConfig == null) sessionReplayLogger.warnLazy(MissingPrivacyConfigMessage)
        if (remoteConfig.samplingConfig == null) sessionReplayLogger.warnLazy(MissingSamplingConfigLog)
        sessionReplayConfig = remoteConfig
        onConfigUpdated(remoteConfig)
    }

    fun logConfig() {
        sessionReplayLogger.debugLazy(ConfigDumpLog(this, "Session Replay config"))
    }
}
