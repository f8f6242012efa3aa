package ai.belmetor.apm.compose.compose_spans

import ai.belmetor.apm.compose.compose_spans.configuration.ComposeConfigurationProvider
import ai.belmetor.apm.compose.compose_spans.handler.ComposeSpansHandler

/**
 * Applies the user's compose spans switch; switching off drops the stored spans.
 */
class ComposeSpansManager internal constructor(
    private val configurations: ComposeConfigurationProvider,
    private val handler: ComposeSpansHandler?,
) {
    fun setEnabled(enabled: Boolean) {
        configurations.setInitialized(enabled)
        if (!configurations.getEnabled()) handler?.clearSpans()
    }
}
