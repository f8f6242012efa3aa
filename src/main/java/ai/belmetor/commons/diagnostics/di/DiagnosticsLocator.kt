/*
 * Holds one diagnostics reporter and one config provider, each built lazily on first request and
 * shared for the process. DiagnosticsPlugin writes the diagnostics switch through
 * getConfigProvider.
 */
package ai.belmetor.commons.diagnostics.di

import ai.belmetor.commons.diagnostics.DiagnosticsConfigProvider
import ai.belmetor.commons.diagnostics.reporter.DiagnosticsReporter
import ai.belmetor.commons.diagnostics.reporter.ImmediateDiagnosticsReporter

internal object DiagnosticsLocator {
    private val reporterInstance by lazy { ImmediateDiagnosticsReporter() }
    private val configProviderInstance by lazy { DiagnosticsConfigProvider() }

    @JvmStatic
    fun getReporter(): DiagnosticsReporter = reporterInstance

    @JvmStatic
    fun getConfigProvider(): DiagnosticsConfigProvider = configProviderInstance
}
