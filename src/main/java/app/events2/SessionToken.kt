/*
 * An immutable token whose buildKey joins userId, authToken and the exception codes with
 * underscores, leaving out null parts. For example, user "u" with no token and no codes gives "u".
 */
package app.events2

data class SessionToken(val userId: String? = null, val authToken: String? = null, val exceptionCodes: Map<EntryKey, ResultCode> = emptyMap()) {
    fun addExceptionCode(context: EntryKey, status: ResultCode): SessionToken =
        copy(exceptionCodes = exceptionCodes + (context to status))

    fun buildKey(): String =
        listOfNotNull(
            userId,
            authToken,
            exceptionCodes.entries.joinToString(separator = "_", transform = Map.Entry<EntryKey, ResultCode>::toString).takeIf { it.isNotEmpty() }
        ).joinToString(separator = "_")

}
