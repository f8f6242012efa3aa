package ai.belmetor.library.user

/**
 * A key/value parameter attached to a user event; either part may be null until validated.
 */
data class UserEventParam(
    val key: String?,
    val value: String?,
)
