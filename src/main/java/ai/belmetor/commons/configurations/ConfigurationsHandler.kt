package ai.belmetor.commons.configurations

/**
 * Applies the crash features the backend sends.
 */
internal interface ConfigurationsHandler : ConfigurationsCallback
