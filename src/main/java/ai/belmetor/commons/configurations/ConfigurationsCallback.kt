/*
 * Extends the repro runtime handler with a reset hook and parsing of configuration JSON text.
 */
package ai.belmetor.commons.configurations

import ai.belmetor.library.visualusersteps.ReproRuntimeConfigurationsHandler

internal interface ConfigurationsCallback : ReproRuntimeConfigurationsHandler {
    fun reset()

    fun parseConfigurations(jsonString: String?)
}
