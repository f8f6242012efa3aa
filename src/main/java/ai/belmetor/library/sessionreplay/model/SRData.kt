/*
 * Sealed holders that each copy their values onto a SessionMetadata.Builder through customize;
 * ApmSRMetadata sets launch type and duration unconditionally.
 */
package ai.belmetor.library.sessionreplay.model

import ai.belmetor.library.sessionreplay.di.SessionReplayLocator

internal sealed class SRData {
    abstract fun customize(builder: SessionMetadata.Builder)

    internal class ApmSRMetadata(
        @SessionMetadata.LaunchType
        val launchType: String? = null,
        val launchDuration: Long? = null,
        val networkLogs: List<SessionMetadata.NetworkLog>? = null
    ) :
        SRData() {
        override fun customize(builder: SessionMetadata.Builder) {
            builder.apply {
                this.launchType = this@ApmSRMetadata.launchType
                this.launchDuration = this@ApmSRMetadata.launchDuration
                // Network logs are copied only when network logging is enabled; otherwise the
                // builder keeps whatever networkLogs it already held.
                if (SessionReplayLocator.configurations.isNetworkLogsEnabled) {
                    this.networkLogs = this@ApmSRMetadata.networkLogs
                }
            }
        }
    }
}
