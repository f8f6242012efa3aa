/*
 * Value key that pairs a session id with an optional device id; as a data class, equality compares
 * both fields.
 */
package session.replay

internal data class RecordLogIdentifier(
    val sessionId: String,
    val deviceId: String?,
)
