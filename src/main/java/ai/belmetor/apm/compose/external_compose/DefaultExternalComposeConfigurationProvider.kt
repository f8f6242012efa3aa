/*
 * Adapts a compose spans configuration provider to the external compose interface, querying its
 * custom layout flag afresh on every property read.
 */
package ai.belmetor.apm.compose.external_compose

import ai.belmetor.apm.compose.compose_spans.configuration.ComposeConfigurationProvider

internal class DefaultExternalComposeConfigurationProvider(
    private val composeSpansConfigurationProvider: ComposeConfigurationProvider,
) : ExternalComposeConfigurationProvider {

    override val composeCustomLayoutEnabled: Boolean
        get() = composeSpansConfigurationProvider.isComposeLayoutBeEnabled()
}
