/*
 * Runs the hub controller's cleanse step as a log-collector callback, passing any exception to
 * runOrLogAndReport instead of letting it escape.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.logscollection.LogsCollector
import ai.belmetor.library.util.extenstions.runOrLogAndReport

internal class HubCleanser(private val controller: HubController) : LogsCollector {

    override fun invoke() {
        runCatching {
            controller.cleanse()
        }.runOrLogAndReport("Error while cleansing data hub.")
    }
}
