/*
 * Immutable snapshot of device, OS, app version, session duration and optional launch and network
 * data. It is created only through the internal Builder, whose constructor takes the required
 * values and whose optional fields customizers such as SRData set before build.
 */
package ai.belmetor.library.sessionreplay.model

class SessionMetadata private constructor(builder: Builder) {

    val device: String
    val os: String
    val appVersion: String
    val sessionDurationInSeconds: Long
    val launchType: String?
    val launchDuration: Long?
    val networkLogs: List<NetworkLog>?

    var linkedToReview: Boolean

    /**
     * Copies builder values once, so later builder changes do not reach this instance; only
     * linkedToReview can change afterwards.
     */
    init {
        device = builder.device
        os = builder.os
        appVersion = builder.appVersion
        sessionDurationInSeconds = builder.sessionDurationInSeconds
        launchType = builder.launchType
        launchDuration = builder.launchDuration
        networkLogs = builder.networkLogs
        linkedToReview = builder.linkedToReview
    }

    // Builder for [SessionMetadata] instances
    internal class Builder(
        var device: String, var os: String, var appVersion: String,
        var sessionDurationInSeconds: Long,
        var linkedToReview: Boolean,
        @LaunchType
        var launchType: String? = null,
        var launchDuration: Long? = null,
        var networkLogs: List<NetworkLog>? = null,
    ) {
        fun build(): SessionMetadata {
            return SessionMetadata(this)
        }
    }

    data class NetworkLog(
        val url: String?,
        val duration: Long,
        val statusCode: Int,
    )

    /**
     * Kept at runtime; its companion holds the launch type strings for launchType.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.TYPE)
    annotation class LaunchType {
        companion object {
            const val COLD: String = "Cold"
            const val HOT: String = "Hot"
            const val WARM: String = "Warm"
        }
    }
}
