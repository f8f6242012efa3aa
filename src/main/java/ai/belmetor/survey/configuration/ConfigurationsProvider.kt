package ai.belmetor.survey.configuration

/**
 * The surveys' settings from the SDK's configuration.
 */
interface ConfigurationsProvider {
    /**
     * While true, answered surveys and announcements are only marked synced, never sent.
     */
    var isSubmissionDisabled: Boolean
}

object ConfigurationsProviderImpl : ConfigurationsProvider {
    @Volatile
    override var isSubmissionDisabled: Boolean = false
}
