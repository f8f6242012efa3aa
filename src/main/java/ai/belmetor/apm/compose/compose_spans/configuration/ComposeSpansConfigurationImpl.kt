/*
 * Stores the compose span settings in preference-backed properties and combines them with the
 * APM-wide enabled state to decide whether spans are recorded. Setters write through delegated
 * vars into preference holders. The limit getters pass the stored values through a constraint
 * applier. getEnabled and isActive join several flags into the answer that callers check before
 * saving spans. reset clears the stored preferences, but the in-memory initialized flag is left as
 * it is.
 */
package ai.belmetor.apm.compose.compose_spans.configuration

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.configuration.PreferencePropertyFactory
import ai.belmetor.library.util.LimitConstraintApplier

internal class ComposeSpansConfigurationImpl(
    private val apmConfig: ApmConfigurationProvider,
    private val limitApplier: LimitConstraintApplier,
    preferencePropertyFactory: PreferencePropertyFactory,
    readOncePreferencePropertyFactory: PreferencePropertyFactory
) : ComposeConfigurationProvider {

    // Preference holders are kept so that reset() can clear the stored values.
    private val traceFeatureEnabledPreference = preferencePropertyFactory.createProperty(
        "key_compose_trace_feature_enabled",
        false
    )
    /**
     * Created from the second factory, unlike the other four holders. Its default is true, while
     * the feature flag defaults to false.
     */
    private val composeLayoutBeEnabledPreference = readOncePreferencePropertyFactory.createProperty(
        "key_compose_layout_be_enabled",
        true
    )
    private val screenLoadingEnabledPreference = preferencePropertyFactory.createProperty(
        "compose_screen_loading_segmentation_enabled",
        false
    )
    private val requestLimitPreference = preferencePropertyFactory.createProperty(
        "key_compose_trace_request_limit",
        200
    )
    private val storeLimitPreference = preferencePropertyFactory.createProperty(
        "key_compose_trace_store_limit",
        1000
    )

    /**
     * Each var delegates its reads and writes to the preference holder above, so the value lives
     * in that holder and not in this object.
     */
    private var traceFeatureEnabled by traceFeatureEnabledPreference
    private var composeCustomLayoutBEEnabled by composeLayoutBeEnabledPreference
    private var screenLoadingSegmentationBeEnabled by screenLoadingEnabledPreference
    private var _requestLimit by requestLimitPreference
    private var _storeLimit by storeLimitPreference
    /**
     * Held only in memory, starts as true and is not touched by reset().
     */
    private var initialized = true

    override fun setFeatureEnabled(enabled: Boolean) {
        traceFeatureEnabled = enabled
    }

    override fun isFeatureEnabled() = traceFeatureEnabled

    override fun setRequestLimit(limit: Int) {
        _requestLimit = limit
    }

    /**
     * The stored value goes through limitApplier on every read, so callers see the constrained
     * limit rather than the raw value set from configuration.
     */
    override fun getRequestLimit() = limitApplier.applyConstraints(_requestLimit)

    override fun setStoreLimit(limit: Int) {
        _storeLimit = limit
    }

    override fun getStoreLimit() = limitApplier.applyConstraints(_storeLimit)

    override fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    override fun setComposeLayoutBeEnabled(enabled: Boolean) {
        composeCustomLayoutBEEnabled = enabled
    }

    override fun setScreenLoadingEnabled(enabled: Boolean) {
        screenLoadingSegmentationBeEnabled = enabled
    }

    /**
     * Requires everything getEnabled checks plus screen loading. For example, APM, feature,
     * initialized and layout all true with screen loading false gives false.
     */
    override fun isActive() = getEnabled() && isScreenLoadingEnabled()

    override fun isScreenLoadingEnabled() = screenLoadingSegmentationBeEnabled

    override fun isComposeLayoutBeEnabled() = composeCustomLayoutBEEnabled

    fun isInitialized() = initialized

    /**
     * All four must hold. With the declared preference defaults the feature flag is false, so this
     * stays false until configuration sets it to true.
     */
    override fun getEnabled() =
        apmConfig.isApmEnabled() && isFeatureEnabled() && isInitialized() && isComposeLayoutBeEnabled()

    /**
     * Clears all five stored preference values; initialized is not included.
     */
    override fun reset() {
        traceFeatureEnabledPreference.clear()
        composeLayoutBeEnabledPreference.clear()
        requestLimitPreference.clear()
        storeLimitPreference.clear()
        screenLoadingEnabledPreference.clear()
    }
}
