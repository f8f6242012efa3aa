package ai.belmetor.apm.compose.compose_spans.model

/**
 * Class for caching compose spans
 * details from a composable content event
 */
internal data class ComposeSpansCacheModel(
    val name: String?,
    val spansJsonString: String?,
    val shouldShowAsScreen: Boolean,
    val startTimestampMicros: Long,
    val durationMicros: Long
)
