package ai.belmetor.apm.compose.external_compose

/**
 * The part of the compose spans settings that other modules read.
 */
interface ExternalComposeConfigurationProvider {
    val composeCustomLayoutEnabled: Boolean
}
