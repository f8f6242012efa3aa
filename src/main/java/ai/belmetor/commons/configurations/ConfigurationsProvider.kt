package ai.belmetor.commons.configurations

import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider

/**
 * The crash-side repro flags, plus whether reports identify the user.
 */
internal interface ConfigurationsProvider : ReproConfigurationsProvider {
    var userIdentificationEnabled: Boolean
}
