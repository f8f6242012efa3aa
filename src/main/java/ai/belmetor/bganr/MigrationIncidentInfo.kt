package ai.belmetor.bganr

import java.io.File

/**
 * What the migration found for one earlier session.
 *
 * @property lastSessionStartTime the time of the exit record matched to the session, if any.
 */
internal sealed class MigrationIncidentInfo(
    val sessionStartTime: Long,
    val lastSessionStartTime: Long?,
) {
    class IncidentInfo(
        val sessionDir: File,
        sessionStartTime: Long,
        val isBackgroundAnr: Boolean,
        val description: String?,
        lastSessionStartTime: Long?,
    ) : MigrationIncidentInfo(sessionStartTime, lastSessionStartTime)

    class NoIncidentInfo(
        sessionStartTime: Long,
        lastSessionStartTime: Long?,
    ) : MigrationIncidentInfo(sessionStartTime, lastSessionStartTime)
}
