/*
 * Holds a user's uuid with an optional name and email.
 */
package ai.belmetor.library.user

internal data class UserIdentity(
    val uuid: String,
    val userName: String?,
    val userEmail: String?,
)
