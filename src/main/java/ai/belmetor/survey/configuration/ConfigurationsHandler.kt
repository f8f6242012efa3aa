package ai.belmetor.survey.configuration

/**
 * Answers whether the no-submission mode of [ConfigurationsProvider] is on.
 */
interface ConfigurationsHandler {
    fun isEnabled(): Boolean
}

object ConfigurationsHandlerImpl : ConfigurationsHandler {
    override fun isEnabled(): Boolean = ConfigurationsProviderImpl.isSubmissionDisabled
}
