package ai.belmetor.fatalhangs

import ai.belmetor.commons.PluginLifecycle

/**
 * The fatal-hangs detector; this build has no fatal-hangs feature, so it does nothing at any stage.
 */
internal class FatalHangsPlugin : PluginLifecycle
