/*
 * Holds one stored custom span row. sessionId is null until the span is tied to a session.
 */
package ai.belmetor.apm.customspans.model

data class CustomSpanCacheModel(
    val id: Long,
    val name: String,
    val startTimeMicro: Long,
    val durationMicro: Long,
    val appLaunchId: String,
    val sessionId: Long?,
)
