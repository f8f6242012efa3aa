package ai.belmetor.apm.compose.compose_spans.configuration

/**
 * The compose spans settings from the features response, and whether spans are recorded now.
 */
internal interface ComposeConfigurationProvider {
    fun setFeatureEnabled(enabled: Boolean)

    fun isFeatureEnabled(): Boolean

    fun setRequestLimit(limit: Int)

    fun getRequestLimit(): Int

    fun setStoreLimit(limit: Int)

    fun getStoreLimit(): Int

    /** The user's choice (setComposeSpansEnabled); not kept across launches. */
    fun setInitialized(initialized: Boolean)

    fun setComposeLayoutBeEnabled(enabled: Boolean)

    fun setScreenLoadingEnabled(enabled: Boolean)

    /** Enabled, and composables also count as screens for screen loading. */
    fun isActive(): Boolean

    fun isScreenLoadingEnabled(): Boolean

    fun isComposeLayoutBeEnabled(): Boolean

    fun getEnabled(): Boolean

    fun reset()
}
