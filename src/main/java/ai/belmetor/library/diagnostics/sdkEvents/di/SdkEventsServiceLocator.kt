/*
 * Builds the SDK events parts on first use. The handler gets the same cache and configurations
 * instances exposed here, so the sync handler's cache and the handler write one table, and
 * isEnabled acts at once.
 */
package ai.belmetor.library.diagnostics.sdkEvents.di

import ai.belmetor.library.diagnostics.diagnostics_db.DiagnosticsDbManager
import ai.belmetor.library.diagnostics.sdkEvents.SdkEventsHandler
import ai.belmetor.library.diagnostics.sdkEvents.cache.SdkEventsCache
import ai.belmetor.library.diagnostics.sdkEvents.configurations.SdkEventsConfigurations

object SdkEventsServiceLocator {
    val configurations: SdkEventsConfigurations by lazy { SdkEventsConfigurations() }

    val cache: SdkEventsCache by lazy { SdkEventsCache { DiagnosticsDbManager.getInstance() } }

    val sdkEventsHandler: SdkEventsHandler by lazy { SdkEventsHandler(cache, configurations) }
}
