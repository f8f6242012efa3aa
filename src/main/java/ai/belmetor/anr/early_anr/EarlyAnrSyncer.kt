/*
 * Turns process exit records into cached ANR incidents when early ANR detection is enabled.
 * onEarlyAnrsDetected reads exit info either with a fixed request or since the stored timestamp.
 * It keeps valid ANR entries whose timestamps are not in the given list, builds an incident from
 * each readable stream and saves it to AnrCache. It then stores the current time through
 * setTimeout for the next run.
 */
package ai.belmetor.anr.early_anr

import ai.belmetor.anr.cache.AnrCache
import ai.belmetor.anr.configuration.AnrConfigurations
import ai.belmetor.anr.model.AnrIncident
import ai.belmetor.commons.ExitInfoExtractor
import ai.belmetor.commons.isAnr
import ai.belmetor.commons.isValid
import ai.belmetor.commons.logging.logDebug
import ai.belmetor.commons.logging.runOrReportError
import ai.belmetor.commons.models.IncidentMetadata
import ai.belmetor.commons.utils.updateScreenShotAnalytics
import ai.belmetor.crash.CrashDependencies
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.model.State
import ai.belmetor.library.util.TimeUtils
import android.content.Context

internal class EarlyAnrSyncer(
    private val configurationsProvider: AnrConfigurations,
    private val infoExtractor: ExitInfoExtractor
) : EarlyAnrListener {

    override fun onEarlyAnrsDetected(ctx: Context, migratedAnrsTimestamps: List<Long>) {
        // Any exception aborts the rest of the block, including the timestamp update, and is
        // handed to runOrReportError.
        runCatching {
            infoExtractor
                .takeIf { configurationsProvider.isEarlyAnrEnabled }
                ?.takeIf { InstabugCore.isLastSDKStateEnabled(ctx) }
                ?.let { exitInfoExtractor ->
                    logDebug("ANRs-V2 -> getting exit info")
                    // When the stored timestamp equals the crash module's last migration time,
                    // extract is called with 5 instead of extractSince with that timestamp.
                    val exitInfoList = if (isSameAsCrashMigrationTime()) {
                        exitInfoExtractor.extract(ctx, 5)
                    } else {
                        exitInfoExtractor.extractSince(ctx, configurationsProvider.getTimeout()).exitInfoList
                    }

                    // Example: with migratedAnrsTimestamps [1000] and two valid ANR entries at
                    // 1000 and 2000, only the 2000 entry goes on; entries without a stream become
                    // null and are dropped by filterNotNull.
                    exitInfoList
                        ?.also { logDebug("ANRs-V2 -> filtering exit info list $it") }
                        ?.filter { exitInfo ->
                            exitInfo.isAnr && exitInfo.isValid
                        }?.filterNot { exitInfo ->
                            migratedAnrsTimestamps.contains(exitInfo.timestamp)
                        }
                        ?.map { exitInfo ->
                            val inputStream = exitInfo.stream()
                                .takeIf { it != null } ?: return@map null

                            logDebug("ANRs-V2 -> found Anr $exitInfo and added for sync ")

                            // A fresh non-changing state is taken for each incident.
                            State.getNonChangingState(ctx).also {
                                it.updateScreenShotAnalytics()
                            }
                                .let {
                                    AnrIncident.AnrIncidentFactory().createFromStream(
                                        ctx,
                                        inputStream,
                                        it,
                                        IncidentMetadata.Factory.create(),
                                        exitInfo.metadata
                                    )
                                }
                        }?.filterNotNull()?.forEach { AnrCache.save(it) }
                }

            // Runs even when the feature or SDK-state check fails, so the stored timestamp still
            // moves forward.
            updateLastMigrationTime()
        }.runOrReportError("ANRs-V2 -> something went wrong while capturing early anr", true)
    }

    private fun isSameAsCrashMigrationTime(): Boolean =
        (configurationsProvider.getTimeout() == CrashDependencies.instance.getLastMigrationTime().getValue())
            .also {
                if (it) {
                    logDebug("ANRs-V2 -> last migration time is ${configurationsProvider.getTimeout()}")
                }
            }

    private fun updateLastMigrationTime() {
        configurationsProvider.setTimeout(TimeUtils.currentTimeMillis())
    }
}
