package ai.belmetor.apm.appflow.configuration

/** What the account allows for app flows. */
interface AppFlowConfigurations {
    /** App flows are on for the account and APM is enabled. */
    val enabled: Boolean

    /** A flow must last longer than this, in microseconds, to count. */
    fun flowDurationThreshold(): Long

    /** The most flows a session sends. */
    fun flowsRequestLimit(): Int

    /** The most flows a session keeps. */
    fun flowsStoreLimit(): Int

    /** The most attributes a flow takes. */
    fun maxAttributes(): Int
}
