package ai.belmetor.library.model.v3Session

import ai.belmetor.library.sessionV3.providers.UserDataProvider

/**
 * UserData model
 * Handles user information including UUID, name, email, and custom data
 *
 * @property uuid The unique identifier for the user
 * @property userName The name associated with the user
 * @property userEmail The email associated with the user
 * @property customAttributes Serialized custom attributes
 * @property usersPageEnabled Whether the users page is enabled
 * @property userEvents Serialized user events
 */
data class UserData(
    val uuid: String,
    val userName: String?,
    val userEmail: String?,
    val customAttributes: String?,
    val usersPageEnabled: Boolean,
    val userEvents: String?
) {
    /**
     * @suppress
     */
    fun toMap(map: MutableMap<String, Any?>): MutableMap<String, Any?> {
        // The uuid key is always written. The other keys are written only when they have content,
        // and any value already in the map under a skipped key is left as it was.
        map[MAP_USER_UUID] = uuid

        // only add name and email if they are not null or empty
        if (!userEmail.isNullOrEmpty()) map[MAP_USER_EMAIL] = userEmail
        if (!userName.isNullOrEmpty()) map[MAP_USER_NAME] = userName

        // only add user events if there are any
        if (userEvents != null && !isEmptyJsonValue(userEvents)) addUserEvents(map, userEvents)

        // only add custom attributes if there are any
        if (customAttributes != null && !isEmptyJsonValue(customAttributes)) {
            addCustomAttributes(map, customAttributes)
        }
        // Returns the same map it was given, so it can be chained with other toMap calls on a
        // shared map.
        return map
    }

    private fun addCustomAttributes(
        map: MutableMap<String, Any?>,
        value: String
    ) {
        map[MAP_CUSTOM_ATTRIBUTES] = value
    }

    private fun addUserEvents(
        map: MutableMap<String, Any?>,
        value: String
    ) {
        map[MAP_USER_EVENTS] = value
    }

    /**
     * Checks if a JSON string is considered empty
     *
     * @param jsonValue The JSON value to check
     * @return `true` if the JSON value is empty, otherwise `false`
     */
    private fun isEmptyJsonValue(jsonValue: String): Boolean = jsonValue == EMPTY_JSON_ARRAY || jsonValue == EMPTY_JSON_OBJECT

    override fun toString(): String =
        "SessionUserData(uuid=$uuid, userName=$userName, userEmail=$userEmail, customAttributes=$customAttributes" +
            ", usersPageEnabled=$usersPageEnabled, userEvents=$userEvents)"

    /**
     * @suppress
     */
    companion object SessionUserDataFactory {
        private const val MAP_USER_UUID = "uu"
        private const val MAP_USER_EMAIL = "uem"
        private const val MAP_USER_NAME = "un"
        private const val MAP_USER_EVENTS = "ue"
        private const val MAP_CUSTOM_ATTRIBUTES = "ca"
        private const val EMPTY_JSON_ARRAY = "[]"
        private const val EMPTY_JSON_OBJECT = "{}"

        /**
         * Creates a UserData instance from UserDataProvider
         * @param userDataProvider The user data provider to get data from
         * @return UserData instance populated with data from the provider
         */
        fun fromProvider(userDataProvider: UserDataProvider): UserData {
            val userIdentity = userDataProvider.user
            // Attributes and events are stored in the serialized form the provider returns.
            // usersPageEnabled comes from isUserLoggedIn.
            return UserData(
                uuid = userIdentity.uuid,
                userName = userIdentity.userName,
                userEmail = userIdentity.userEmail,
                customAttributes = userDataProvider.serializeAttributes(userDataProvider.userAttributes),
                usersPageEnabled = userDataProvider.isUserLoggedIn,
                userEvents = userDataProvider.serializeUserList(userDataProvider.userEvents)
            )
        }
    }
}
