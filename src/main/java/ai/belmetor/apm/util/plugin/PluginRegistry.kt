package ai.belmetor.apm.util.plugin

import ai.belmetor.apm.customspans.utils.CustomSpansPlugin

internal object PluginRegistry {
    /**
     * List of APM plugins to be registered.
     */
    internal val plugins by lazy {
        // Built once on first access; every later read returns these same plugin instances.
        listOf<ApmPlugin>(
            ai.belmetor.apm.screenrendering.ScreenRenderingPlugin(),
            CustomSpansPlugin()
        )
    }
}
