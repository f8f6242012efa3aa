/*
 * Holds one crash occurrence's identifiers, error details, user attributes and rate-limit flag.
 */
package ai.belmetor.crash.models

data class CrashMetadata(
    val occurrenceId: String,
    val errorCode: String,
    val errorType: String,
    val errorDescription: String?,
    val userAttributes: Map<String, String>?,
    val rateLimited: Boolean,
)
