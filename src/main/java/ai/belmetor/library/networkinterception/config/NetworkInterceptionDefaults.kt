package ai.belmetor.library.networkinterception.config

/**
 * Default values of the network interception settings before the backend sends any.
 */
internal object NetworkInterceptionDefaults {
    /**
     * Header and query keys masked in every captured log, whatever the backend adds to them.
     */
    fun defaultKeys(): Set<String> = setOf(
        "authorization",
        "proxy-authorization",
        "cookie",
        "set-cookie",
        "x-api-key",
        "api_key",
        "access_token",
        "refresh_token",
        "password",
        "token",
    )

    /**
     * Empty: the SDK's own URLs keep their query until the backend names the parameters to keep.
     */
    fun defaultSanitizationQueryParams(): Set<String> = emptySet()

    fun defaultAutoMaskingHeaderKeys(): Set<String> = emptySet()

    fun defaultAutoMaskingQueryKeys(): Set<String> = emptySet()
}
