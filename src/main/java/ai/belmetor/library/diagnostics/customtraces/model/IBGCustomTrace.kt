package ai.belmetor.library.diagnostics.customtraces.model

/**
 * A trace the SDK records about itself. [id] is -1 until the trace is stored; [endTime] and
 * [duration] are -1 while it runs.
 */
internal data class IBGCustomTrace(
    var id: Long = -1,
    val name: String,
    val startTime: Long,
    val isInBackground: Boolean,
    val startTimeStamp: Long,
    var endTime: Long = -1,
    var duration: Long = -1,
    var endedInBackground: Boolean = false,
    val attributes: MutableMap<String, String> = mutableMapOf(),
)
