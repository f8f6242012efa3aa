/*
 * Holds one session as an immutable record and turns it into the flat key map sent for it.
 * fromInMemorySession builds it from an in-memory session plus provider data. withStartTime and
 * withSrEnabled adjust it, and finishWith closes it. Each step returns a copy, so callers must
 * keep the returned instance.
 */
package ai.belmetor.library.model.v3Session

import ai.belmetor.library.sessionV3.di.SessionDependencies
import ai.belmetor.library.sessionV3.providers.SessionDataProvider
import java.util.concurrent.TimeUnit

internal data class IBGSession(
    val serial: Long = -1,
    val id: String,
    val randomID: UInt,
    val userData: UserData,
    val appData: SessionAppData,
    val stitchingState: SessionEventResult,
    val isV2SessionSent: Boolean,
    val startTime: StartTime,
    val productionUsage: ProductionUsage?,
    val durationInMicro: Long = 0,
    val syncStatus: SyncStatus = SyncStatus.RUNNING,
    val srEnabled: Boolean,
    val isSrEvaluated: Boolean,
    val ratingDialogDetection: String? = null,
) {
    /**
     * Keeps id, serial, randomID, startTime and srEnabled. It re-reads user, app and usage data
     * from the provider and marks the result OFFLINE. The provider default is looked up on each
     * call.
     */
    fun finishWith(sessionEvent: SessionEvent, dataProvider: SessionDataProvider = SessionDependencies.sessionDataProvider): IBGSession {
        return copy(
            isV2SessionSent = dataProvider.isSessionRunning(),
            durationInMicro = durationSince(sessionEvent),
            userData = UserData.fromProvider(dataProvider),
            appData = SessionAppData.fromProvider(dataProvider),
            productionUsage = ProductionUsage.fromProvider(dataProvider),
            syncStatus = SyncStatus.OFFLINE,
            ratingDialogDetection = ratingDialogDetectionFor(sessionEvent),
        )
    }

    private fun ratingDialogDetectionFor(sessionEvent: SessionEvent): String? {
        // An EndEvent with flagOne set skips the detector. Every other event, including an
        // EndEvent without the flag, passes the current value through detectRatingDialog.
        if (sessionEvent is SessionEvent.EndEvent && sessionEvent.flagOne) {
            return ratingDialogDetection
        }
        return detectRatingDialog(sessionEvent, ratingDialogDetection)
    }

    private fun detectRatingDialog(sessionEvent: SessionEvent, currentDetection: String?): String? {
        // The integer conversion truncates, so 1_500_999 microseconds becomes 1500 milliseconds.
        val eventTimeMillis = TimeUnit.MICROSECONDS.toMillis(sessionEvent.timestampMicros)
        return SessionDependencies.ratingDialogDetector.detect(eventTimeMillis, currentDetection)
    }

    fun withSrEnabled(srEnabled: Boolean): IBGSession {
        return copy(
            srEnabled = srEnabled,
        )
    }

    fun withStartTime(startTime: StartTime, dataProvider: SessionDataProvider = SessionDependencies.sessionDataProvider): IBGSession {
        return copy(
            srEnabled = SessionDependencies.SessionSampling.isSrEnabled(),
            stitchingState = dataProvider.createSessionEvent(startTime),
            startTime = startTime,
        )
    }

    private fun durationSince(sessionEvent: SessionEvent): Long {
        // Both values are in microseconds: an active start of 1_000_000 and an event at 4_500_000
        // give 3_500_000.
        return sessionEvent.timestampMicros - startTime.getActiveMicroStartTime()
    }

    /**
     * Writes into dest and returns it. User data goes first, then app data, then start time, then
     * production usage if present, then the session keys, so a later write replaces an earlier one
     * with the same key.
     */
    fun toMap(dest: MutableMap<String, Any?>): MutableMap<String, Any?> {
        return startTime.toMap(appData.toMap(userData.toMap(dest))).apply {
            productionUsage?.toMap(this)

            this["id"] = id
            this["s2s"] = isV2SessionSent

            // Background sessions leave out ss. Otherwise ss is true only for SESSION_LEAD and
            // false for every other result.
            if (stitchingState != SessionEventResult.BACKGROUND_SESSION) {
                this["ss"] = stitchingState == SessionEventResult.SESSION_LEAD
            }

            this["d"] = durationInMicro

            // PID is only moved inside session request body if it was generated
            if (randomID != UInt.MAX_VALUE) {
                // toLong keeps the unsigned value, so 4_000_000_000u is written as 4000000000
                // rather than as a negative Int.
                this["pid"] = randomID.toLong()
            }

            if (ratingDialogDetection != null) {
                this["rp"] = ratingDialogDetection
            }

            this["sre"] = srEnabled
        }
    }

    companion object {
        fun fromInMemorySession(
            inMemorySession: IBGInMemorySession,
            dataProvider: SessionDataProvider = SessionDependencies.sessionDataProvider,
            srEnabled: Boolean = SessionDependencies.SessionSampling.isSrEnabled(),
        ): IBGSession {
            val startTime = inMemorySession.startTime
            // A session whose start time is background never has screen recording enabled,
            // whatever the sampling says.
            val isSrEnabled = if (startTime.isBackground()) {
                false
            } else {
                srEnabled
            }
            // serial stays -1, duration 0, status RUNNING and the rating value null until later
            // copies set them. isSrEvaluated starts false.
            return IBGSession(
                id = inMemorySession.id,
                userData = UserData.fromProvider(dataProvider),
                appData = SessionAppData.fromProvider(dataProvider),
                isV2SessionSent = dataProvider.isSessionRunning(),
                startTime = inMemorySession.startTime,
                stitchingState = dataProvider.createSessionEvent(inMemorySession.startTime),
                productionUsage = ProductionUsage.fromProvider(dataProvider),
                randomID = inMemorySession.randomID,
                srEnabled = isSrEnabled,
                isSrEvaluated = false,
            )
        }
    }
}
