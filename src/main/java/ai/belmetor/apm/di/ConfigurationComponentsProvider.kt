/*
 * Supplies the ConfigurationProvider instances, an array that holds only the Compose spans
 * configuration holder. The array is built on the first invoke, and the same instance is returned
 * afterward.
 */
package ai.belmetor.apm.di

import ai.belmetor.apm.compose.compose_spans.ComposeSpansHolder
import ai.belmetor.apm.configuration.ConfigurationProvider
import org.json.JSONObject

class ConfigurationComponentsProvider : DependencyProvider<Array<ConfigurationProvider<JSONObject?>>> {
    private val configurationComponents by lazy {
        arrayOf(
            ComposeSpansHolder.configurationHolder,
        )
    }

    override fun invoke(): Array<ConfigurationProvider<JSONObject?>> = configurationComponents
}
