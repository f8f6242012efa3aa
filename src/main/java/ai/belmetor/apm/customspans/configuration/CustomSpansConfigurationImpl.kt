/*
 * Holds custom spans settings in preference-backed delegated properties from the injected factory,
 * so each read and write goes to preferences. Request and store limits pass through the limit
 * constraint applier on read, while the name length limit is returned as stored. Defaults are 100
 * per request, 1000 stored and 150 name characters.
 */
package ai.belmetor.apm.customspans.configuration

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.configuration.PreferencePropertyFactory
import ai.belmetor.library.util.LimitConstraintApplier

internal class CustomSpansConfigurationImpl(
    private val apmConfig: ApmConfigurationProvider,
    private val limitApplier: LimitConstraintApplier,
    preferencePropertyFactory: PreferencePropertyFactory,
) : CustomSpansConfiguration {

    /**
     * Defaults to enabled when nothing has been stored.
     */
    private var featureEnabled by preferencePropertyFactory.createProperty(KEY_FEATURE_ENABLED, true)

    private var requestLimitPref by preferencePropertyFactory.createProperty(KEY_REQUEST_LIMIT, 100)

    private var storeLimitPref by preferencePropertyFactory.createProperty(KEY_STORE_LIMIT, 1000)

    private var nameLengthLimitPref by preferencePropertyFactory.createProperty(KEY_NAME_LENGTH_LIMIT, 150)

    override fun setEnabled(enabled: Boolean) {
        featureEnabled = enabled
    }

    override fun isEnabled(): Boolean = featureEnabled

    override fun setMaxCount(maxCount: Int) {
        this.requestLimitPref = maxCount
    }

    /**
     * The raw value set is kept, and constraints are applied on every read rather than when
     * writing.
     */
    override fun getMaxCount(): Int = limitApplier.applyConstraints(this.requestLimitPref)

    override fun setStoreLimit(storeLimit: Int) {
        this.storeLimitPref = storeLimit
    }

    override fun getStoreLimit(): Int = limitApplier.applyConstraints(this.storeLimitPref)

    override fun setNameLengthLimit(nameLengthLimit: Int) {
        this.nameLengthLimitPref = nameLengthLimit
    }

    override fun getNameLengthLimit(): Int = this.nameLengthLimitPref

    /**
     * Reset leaves the enabled flag untouched and only restores the three limit defaults.
     */
    override fun reset() {
        setMaxCount(100)
        setStoreLimit(1000)
        setNameLengthLimit(150)
    }

    companion object {
        private const val KEY_FEATURE_ENABLED = "key_custom_spans_feature_enabled"
        private const val KEY_REQUEST_LIMIT = "key_custom_spans_request_limit"
        private const val KEY_STORE_LIMIT = "key_custom_spans_store_limit"
        private const val KEY_NAME_LENGTH_LIMIT = "key_custom_spans_name_length_limit"
    }
}
