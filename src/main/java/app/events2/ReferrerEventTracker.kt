package app.events2

import app.state.ActivityLifeCycleEvent2
import app.state.ActivityState
import app.tracking.ScreenType
import app.tracking.TrackType

class ReferrerEventTracker(private val session: TrackingSession) :
    suspend (ActivityLifeCycleEvent2) -> Unit {
    override suspend fun invoke(value: ActivityLifeCycleEvent2) {
        // Only resumes are tracked; every other lifecycle state is ignored.
        if (value.state == ActivityState.ON_RESUMED) {
            val activity = value.activityReference.get()
            // If the referenced activity is already gone, neither the referrer nor the screen
            // event is tracked.
            if (activity != null) {
                val intent = activity.intent
                // Builds a referrer event from the launching intent's data, if referral tracking is enabled
                val referralEvent: TrackingEvent? = runCatching {
                    if (intent != null) {
                        val referralConfig = readFeatureConfig("referralEvent")
                        if (referralConfig != null && isFeatureEnabled(referralConfig.properties)) {
                            val data = intent.data
                            if (data != null) {
                                ReferrerEvent(TrackType.REFERRER, data.toString())
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }.getOrElse { ErrorEvent("generateAndQueueReferralEvent failed: $it", "") }
                if (referralEvent != null) {
                    EventTracker.track(referralEvent)
                }
                // The screen event is tracked on every resume, whether or not a referrer event was
                // built.
                EventTracker.track(
                    ScreenEvent(
                        "GENERIC_LS_TRACK",
                        activity.javaClass.name,
                        screenType = ScreenType.APP,
                        sessionID = session.sessionId,
                    )
                )
            }
        }
    }
}
