package ai.belmetor.bganr

import ai.belmetor.anr.model.AnrIncident
import android.content.Context

/**
 * Finds the ANRs of earlier sessions in the exit records and stores them.
 */
internal fun interface BackgroundAnrMigration {
    fun migrate(context: Context): MigrationResult
}

/**
 * @property sessionsIds the earlier sessions looked at
 * @property sessionsStartTimes the start times of those with an incident
 */
internal class MigrationResult(
    val incidents: List<AnrIncident>,
    val sessionsIds: List<String>,
    val sessionsStartTimes: List<Long>,
)

/**
 * Which ANRs of earlier sessions are reported.
 */
internal interface ConfigurationsProvider {
    /**
     * Background ANRs.
     */
    fun isEnabled(): Boolean

    /**
     * Foreground ANRs of earlier sessions.
     */
    fun isOtherSessionEnabled(): Boolean
}
