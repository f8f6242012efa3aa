package ai.belmetor.library.tokenmapping

/**
 * Token mapping: the backend may map the app's token to another one, which requests then use.
 */
interface TokenMappingConfigurations {
    var isTokenMappingEnabled: Boolean
    var mappedAppToken: String?

    /**
     * The token requests go with: the mapped one when mapping is on and one is stored.
     */
    fun getAvailableAppToken(): String?
}
