package ai.belmetor.library.diagnostics.sdkEvents.models

/**
 * How many times an SDK event happened.
 */
data class SdkEventModel(
    val key: String,
    val count: Int,
)
