/*
 * Holds one consent's values; only isChecked can change after creation.
 */
package ai.belmetor.bug.userConsent

data class UserConsent(
    val key: String?,
    val description: String?,
    val isMandatory: Boolean,
    var isChecked: Boolean,
    val actionType: String?,
)
