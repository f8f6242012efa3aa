/*
 * On each activity resume, it sends a referrer event built from the launching intent's data URI
 * when the "referralEvent" config is enabled. It then always sends a screen event naming the
 * activity class with the collector's session ID. Nothing is sent for other lifecycle states or
 * when the activity reference returns null.
 */
package app.events2

import app.state.ActivityLifeCycleEvent
import app.state.LifecycleEvent
import app.tracking.ScreenType
import app.tracking.TrackType

class ReferrerEventTracker(private val session: GestureCollector) :
    suspend (ActivityLifeCycleEvent) -> Unit {
    override suspend fun invoke(value: ActivityLifeCycleEvent) {
        if (value.state == LifecycleEvent.ON_RESUMED) {
            val activity = value.activity.get()
            if (activity != null) {
                val intent = activity.intent
                // Builds a referrer event from the launching intent's data, if referral tracking is enabled
                val referralEvent: BaseEvent? = runCatching {
                    if (intent != null) {
                        val referralConfig = FeatureConfigs.get("referralEvent")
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
                    SdkClient.INSTANCE.trySendEvent(referralEvent)
                }
                SdkClient.INSTANCE.trySendEvent(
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
