package app.events2

/**
 * The fields a feature configuration switches on: every property whose value is enabled.
 */
class ConfigSnapshot(featureConfig: FeatureConfig?) {
    val enabledFields: Set<String> = featureConfig?.properties.orEmpty()
        .filter { CodecUtils.isEnabled(it.value) }
        .mapNotNull { it.key }
        .toSet()

    fun isEnabled(key: String): Boolean = key in enabledFields
}
