package ai.belmetor.apm.appflow.model

/**
 * One app flow: its name, start and end stamps in microseconds (an end of 0 or less while it
 * runs), the app launch it began in, the APM session ([sessionUUID]) and SDK session
 * ([sessionId]) it belongs to, whether the SDK ended it, and its attributes.
 */
data class AppFlowRecord(
    val id: Long = -1,
    val name: String,
    val firstActiveAt: Long,
    val endedAt: Long,
    val appLaunchId: String,
    val sessionUUID: String?,
    val sessionId: String?,
    val forceEnded: Boolean,
    val attributes: Map<String, String> = emptyMap(),
)
