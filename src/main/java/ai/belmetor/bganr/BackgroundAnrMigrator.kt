/*
 * Turns cached session directories from earlier app runs into stored ANR incidents by matching
 * each session's baseline trace against process exit records. migrate reads each outdated
 * session's start time from a marker file name and marks sessions without one as migrated. It
 * walks the rest newest first, carrying the previous session's start time as an upper bound on
 * which exit record can belong to the current session. A session whose record passes every check
 * has its trace renamed with the validated suffix, and createAnrIncident then builds the incident,
 * stores it and renames the trace with the migrated suffix.
 */
package ai.belmetor.bganr

import ai.belmetor.anr.cache.AnrCache
import ai.belmetor.anr.model.AnrIncident
import ai.belmetor.anr.model.AnrMetadata
import ai.belmetor.commons.ExitInfo
import ai.belmetor.commons.ExitInfoExtractor
import ai.belmetor.commons.ExitInfoFilter
import ai.belmetor.commons.caching.CrashesCacheDir
import ai.belmetor.commons.caching.SessionCacheDirectory
import ai.belmetor.commons.logging.getOrReportError
import ai.belmetor.commons.logging.logVerbose
import ai.belmetor.commons.logging.runOrReportError
import ai.belmetor.commons.models.IncidentMetadata
import ai.belmetor.commons.snapshot.StateSnapshotCaptor
import ai.belmetor.commons.snapshot.rename
import ai.belmetor.commons.utils.dropReproStepsIfNeeded
import ai.belmetor.commons.utils.getScreenshotsDir
import ai.belmetor.commons.utils.modifyWithHubData
import ai.belmetor.library.SpansCacheDirectory
import android.content.Context
import java.io.File

/**
 * crashesCacheDir supplies the outdated session directories, exitInfoExtractor the exit records,
 * and configurationsProvider decides whether background or other incidents may be created.
 */
internal class BackgroundAnrMigrator(
    private val crashesCacheDir: SessionCacheDirectory,
    private val exitInfoExtractor: ExitInfoExtractor,
    private val reproScreenshotsDir: SpansCacheDirectory,
    private val configurationsProvider: ConfigurationsProvider,
) : BackgroundAnrMigration {
    /**
     * Returns the built incidents, every outdated session id, and the timestamps gathered in
     * sessionsStartTimes; on any failure the ids are still returned with empty lists.
     */
    override fun migrate(context: Context): MigrationResult {
        val outdatedCacheDirs = crashesCacheDir.getOldSessionsDirectories()
        // Ids are taken outside runCatching so the fallback result can still list them.
        val outdatedSessionIds = outdatedCacheDirs.map { it.name }

        // Sessions are processed newest first; each one only considers exit infos older than the previously processed session's start.
        var minSessionStartTime = Long.MAX_VALUE
        // Filled from each session's lastSessionStartTime, which validateSession sets to the
        // chosen exit record's timestamp or leaves null.
        val sessionsStartTimes = ArrayList<Long>()

        return runCatching {
            val incidents =
                outdatedCacheDirs
                    .asSequence()
                    .map(::toDirAndStartTime)
                    .onEach(::markAsMigratedIfNoStartTime)
                    .filterNot { it.second == null }
                    .sortedByDescending { it.second }
                    .onEach {
                        logVerbose("ANRs-V2 -> Processing session ${it.first.name}")
                    }.map { sessionDirAndStartTime ->
                        validateSession(context, sessionDirAndStartTime, minSessionStartTime)
                    }.onEach {
                        // Must run before the next element is validated, since the next session
                        // reads this value as its bound.
                        minSessionStartTime = it.sessionStartTime
                    }.onEach {
                        it.lastSessionStartTime?.let { lastSessionStartTime ->
                            sessionsStartTimes.add(lastSessionStartTime)
                        }
                    }.filterIsInstance<MigrationIncidentInfo.IncidentInfo>()
                    .mapNotNull { createAnrIncident(context, it) }
                    .toList()

            MigrationResult(
                incidents = incidents,
                sessionsIds = outdatedSessionIds,
                sessionsStartTimes = sessionsStartTimes,
            )
        }.getOrReportError(
            MigrationResult(
                incidents = emptyList(),
                sessionsIds = outdatedSessionIds,
                sessionsStartTimes = emptyList(),
            ),
            "Failed to migrate Background ANRs",
            false,
        )
    }

    /**
     * The start time is the part of the start-time file's name before KEY_START_TIME, so a name
     * such as "12345-sst" gives 12345. A non-numeric prefix, a missing file or an exception gives
     * null.
     */
    private fun toDirAndStartTime(sessionDir: File): Pair<File, Long?> =
        runCatching {
            val cacheDir = CrashesCacheDir.getSessionStartTimeFile(sessionDir)
            val sessionId = cacheDir?.name

            sessionDir to
                if (cacheDir != null && sessionId != null) {
                    sessionId.substringBefore(KEY_START_TIME).toLongOrNull()
                } else {
                    null
                }
        }.getOrReportError(sessionDir to null, "ANRs-V2 -> Couldn't extract session start time")

    /**
     * Sessions with a start time are left untouched. Otherwise the baseline trace, if any, is
     * renamed with the migrated suffix, because such a session never reaches validation.
     */
    private fun markAsMigratedIfNoStartTime(sessionDirAndStartTime: Pair<File, Long?>) {
        runCatching {
            val (sessionDir, startTime) = sessionDirAndStartTime
            if (startTime != null) return@runCatching

            val deprecatedTraceFile = TraceFiles.findBaselineTrace(sessionDir)
            deprecatedTraceFile?.rename("$TRACE_EXTENSION_MIGRATED")
            logVerbose("ANRs-V2 -> Session ${sessionDir.name} marked as migrated (no start time available)")
        }.runOrReportError("ANRs-V2 -> Couldn't mark timeless session as migrated")
    }

    /**
     * requireNotNull cannot fail here, because migrate filters out sessions without a start time.
     * A session without a baseline trace yields NoIncidentInfo with no timestamp.
     */
    private fun validateSession(
        context: Context,
        sessionDirAndStartTime: Pair<File, Long?>,
        minSessionStartTime: Long,
    ): MigrationIncidentInfo {
        val (sessionDir, sessionStartTime) = sessionDirAndStartTime
        val baselineTraceFile =
            runCatching {
                TraceFiles.findBaselineTrace(sessionDir)
            }.getOrReportError(null, "ANRs-V2 -> Error while searching for baseline file")
                ?: return MigrationIncidentInfo.NoIncidentInfo(
                    sessionStartTime = requireNotNull(sessionStartTime),
                    lastSessionStartTime = null,
                )

        val validationResult =
            runCatching {
                val recentInfo =
                    requireNotNull(sessionStartTime)
                        .let { exitInfoExtractor.extract(context, it).exitInfos }
                        .also { logVerbose("ANRs-V2 -> Reasonable Info for session ${sessionDir.name} $it") }
                // Takes the last record in the extractor's list whose timestamp is below the
                // bound. It then keeps it only if ExitInfoFilter accepts it and its trace matches;
                // otherwise the result is null.
                val prominentInfo =
                    recentInfo
                        .lastOrNull { it.timestamp < minSessionStartTime }
                        .also {
                            logVerbose("ANRs-V2 -> Prominent info for session ${sessionDir.name} $it")
                        }?.takeIf { ExitInfoFilter.isValid(it) }
                        ?.takeIf { isTraceValid(baselineTraceFile, it) }

                prominentInfo
            }

        // Non-null only when a record survived every check, because validationResult holds the
        // filtered record.
        val prominentExitInfoTimestamp = validationResult.getOrNull()?.timestamp
        val result =
            validationResult
                .mapCatching { prominentInfo ->
                    if (prominentInfo != null) {
                        logVerbose("ANRs-V2 -> An incident detected for session ${sessionDir.name}")

                        // The validated suffix is what TraceFiles.findValidatedTrace later looks
                        // for in createAnrIncident.
                        baselineTraceFile.rename("$TRACE_EXTENSION_VALIDATED")
                        toIncidentInfo(sessionDirAndStartTime, prominentInfo, prominentExitInfoTimestamp)
                    } else {
                        logVerbose("ANRs-V2 -> No incidents detected for session ${sessionDir.name}")

                        baselineTraceFile.rename("$TRACE_EXTENSION_MIGRATED")
                        MigrationIncidentInfo.NoIncidentInfo(
                            requireNotNull(sessionStartTime),
                            prominentExitInfoTimestamp,
                        )
                    }
                }.runOrReportError("ANRs-V2 -> Couldn't validate session")
                .onFailure {
                    // If building the result throws, the trace is still renamed with the migrated
                    // suffix.
                    baselineTraceFile.rename("$TRACE_EXTENSION_MIGRATED")
                }

        // Any failure collapses into NoIncidentInfo, so one bad session does not stop the
        // sequence.
        val info =
            result.getOrElse {
                MigrationIncidentInfo.NoIncidentInfo(
                    sessionStartTime = requireNotNull(sessionStartTime),
                    lastSessionStartTime = prominentExitInfoTimestamp,
                )
            }

        return info
    }

    /**
     * isBackgroundAnr is the inverse of ExitInfoFilter.isForeground for the chosen record.
     */
    private fun toIncidentInfo(
        sessionDirAndStartTime: Pair<File, Long?>,
        prominentInfo: ExitInfo,
        lastSessionStartTime: Long?,
    ): MigrationIncidentInfo.IncidentInfo {
        val (sessionDir, sessionStartTime) = sessionDirAndStartTime
        return MigrationIncidentInfo.IncidentInfo(
            sessionDir = sessionDir,
            sessionStartTime = requireNotNull(sessionStartTime),
            isBackgroundAnr = !ExitInfoFilter.isForeground(prominentInfo),
            description = prominentInfo.description,
            lastSessionStartTime = lastSessionStartTime,
        )
    }

    /**
     * matchesTrace hands its stream to the callback, which copies it over the baseline trace file.
     * As a result, the file holds the exit record's trace content afterwards.
     */
    private fun isTraceValid(
        baselineTraceFile: File,
        exitInfo: ExitInfo,
    ): Boolean =
        ExitInfoFilter.matchesTrace(exitInfo) { inputStream ->
            baselineTraceFile.outputStream().use { outputStream -> inputStream.copyTo(outputStream) }
        }

    /**
     * Returns null when there is no validated trace, when configuration disallows this kind of
     * incident, or when building or storing fails.
     */
    private fun createAnrIncident(
        context: Context,
        incidentInfo: MigrationIncidentInfo.IncidentInfo,
    ): AnrIncident? {
        val sessionDir = incidentInfo.sessionDir
        val isBackgroundAnr = incidentInfo.isBackgroundAnr

        val validatedTraceFile =
            runCatching {
                TraceFiles.findValidatedTrace(sessionDir)
            }.getOrReportError(null, "ANRs-V2 -> Error while searching for validated trace file")
                ?: return null

        // Background incidents need isEnabled, and foreground ones need isOtherSessionEnabled; if
        // the matching flag is off, nothing is built.
        return if (!isEnabledFor(isBackgroundAnr) && !isOtherSessionEnabled(isBackgroundAnr)) {
            return null
        } else {
            runCatching {
                val state = StateSnapshotCaptor.getStateSnapshot(sessionDir)
                state.modifyWithHubData()
                state.dropReproStepsIfNeeded(ANR_INCIDENT)
                val screenshotsDir = state?.getScreenshotsDir(reproScreenshotsDir, ANR_INCIDENT)
                val anrMetadata =
                    AnrMetadata(
                        sessionId = sessionDir.name,
                        description = incidentInfo.description,
                        reproScreenshotsDir = screenshotsDir,
                        isBackground = isBackgroundAnr,
                    )

                // The incident is built from the validated trace stream, the captured state
                // snapshot and fresh incident metadata.
                AnrIncident
                    .AnrIncidentFactory()
                    .createFromStream(
                        context,
                        validatedTraceFile.inputStream(),
                        state,
                        IncidentMetadata.Factory.create(),
                        anrMetadata,
                    )?.let {
                        // sequence and version are set before AnrCache.store so the stored
                        // incident carries them.
                        it.sequence = 1
                        // Only after a successful build is the trace renamed; if the factory
                        // returns null, the trace keeps its validated name.
                        validatedTraceFile.rename("$TRACE_EXTENSION_MIGRATED")
                        it.version = "v2"
                        AnrCache.store(it)
                        logVerbose("ANRs-V2 -> Session ${sessionDir.name} migrated")
                        it
                    }
            }.onFailure {
                // Renaming on failure keeps a trace that failed to build from remaining under the
                // validated name.
                validatedTraceFile.rename("$TRACE_EXTENSION_MIGRATED")
            }.getOrReportError(null, "ANRs-V2 -> Error while creating Anr incident.")
        }
    }

    /**
     * True only for background incidents when the provider's isEnabled returns true.
     */
    private fun isEnabledFor(isBackgroundAnr: Boolean) = isBackgroundAnr && configurationsProvider.isEnabled()

    /**
     * True only for non-background incidents when the provider's isOtherSessionEnabled returns
     * true.
     */
    private fun isOtherSessionEnabled(isBackgroundAnr: Boolean) =
        !isBackgroundAnr && configurationsProvider.isOtherSessionEnabled()

    internal companion object {
        // The suffixes are passed to rename to record how far each trace has progressed through
        // migration.
        internal const val TRACE_EXTENSION_MIGRATED = "trace-mig.txt"
        internal const val TRACE_EXTENSION_VALIDATED = "trace-vld.txt"

        internal const val KEY_START_TIME = "-sst"

        internal const val ANR_INCIDENT = 16
    }
}
