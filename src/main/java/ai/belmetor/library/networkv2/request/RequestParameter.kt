package ai.belmetor.library.networkv2.request

/**
 * A named request parameter or header.
 */
data class RequestParameter<T>(
    val key: String,
    val value: T,
)
