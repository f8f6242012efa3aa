/*
 * Defines the closed set of core SDK events that move through the core event bus. Each event
 * carries a type string, and some carry a payload. Events with no data are singleton objects.
 * Events with data are classes built per post. Related events are grouped under abstract parents
 * that fix one shared type string.
 */
package ai.belmetor.library.core.eventbus.coreeventbus

sealed class IBGSdkCoreEvent(
    val type: String,
) {
    /**
     * Uses the Kotlin simple class name, so LoggedIn prints as "BelmetorSdkCoreEvent.LoggedIn".
     */
    override fun toString(): String = "BelmetorSdkCoreEvent.${this::class.simpleName}"

    internal object WebViewsSDKConfigurationChanged : IBGSdkCoreEvent("web_views_configuration_changed")

    internal object WebViewMonitoringState : IBGSdkCoreEvent("web_view_monitoring_state")

    internal class CrossPlatformScreenChanged(
        val screenName: String,
        val uiTraceId: Long?,
    ) : IBGSdkCoreEvent("cross_platform_state_screen_changed")

    internal object CrossPlatformCrashed : IBGSdkCoreEvent("cross_platform_crashed")

    internal class FeaturesFetched(
        val response: String,
    ) : IBGSdkCoreEvent("featuresFetched")

    internal class ReproState(
        val modesMap: Map<Int, Int>,
    ) : IBGSdkCoreEvent("repro_state")

    internal object OverAirVersionChanged : IBGSdkCoreEvent("overair_version")

    /**
     * The private constructor means only the nested objects can extend this class. LoggedIn and
     * LoggedOut both report type "user", so subscribers must check the subclass rather than the
     * type to tell them apart.
     */
    internal abstract class User private constructor() : IBGSdkCoreEvent("user") {
        internal object LoggedIn : User()
        internal object LoggedOut : User()
    }

    /**
     * Both nested events share the type "session", so only the subclass separates a start from a
     * finish.
     */
    internal abstract class Session private constructor() : IBGSdkCoreEvent("session") {
        internal object SessionStarted : Session()
        internal object SessionFinished : Session()
    }

    /**
     * Every V3 session event reports type "v3_session". The payload-carrying classes must be
     * matched by class, not by type.
     */
    internal abstract class V3Session private constructor() : IBGSdkCoreEvent("v3_session") {
        internal class V3SessionStarted(
            val session: ai.belmetor.library.model.common.Session,
        ) : V3Session()

        internal object V3SessionFinished : V3Session()

        internal class V3StartedInForeground(
            val startTime: Long,
            val uuid: String,
            val partialId: UInt,
        ) : V3Session()
    }

    /**
     * Fetched and Updated share the type "features". This group is separate from the top-level
     * FeaturesFetched, which has its own type and carries the response string.
     */
    internal abstract class Features private constructor() : IBGSdkCoreEvent("features") {
        internal object Fetched : Features()
        internal object Updated : Features()
    }

    internal object ForegroundAvailable : IBGSdkCoreEvent("foreground_status")

    internal object CacheDumped : IBGSdkCoreEvent("cache_dump")

    internal object OSVersionChanged : IBGSdkCoreEvent("os_version")

    internal object SdkVersionChanged : IBGSdkCoreEvent("sdk_version")

    internal object EncryptionStateChanged : IBGSdkCoreEvent("encryption_state")

    internal object AppTokenChanged : IBGSdkCoreEvent("app_token")

    internal object NetworkActivated : IBGSdkCoreEvent("network")
}
