/*
 * Holds the survey module's configuration singletons in static fields and hands them out through
 * static getters.
 */
package ai.belmetor.survey.di;

import ai.belmetor.survey.configuration.ConfigurationsHandler;
import ai.belmetor.survey.configuration.ConfigurationsHandlerImpl;
import ai.belmetor.survey.configuration.ConfigurationsProvider;
import ai.belmetor.survey.configuration.ConfigurationsProviderImpl;

public final class SurveyDependencies {

    public static final SurveyDependencies INSTANCE = new SurveyDependencies();

    private static final ConfigurationsProvider primaryConfig = ConfigurationsProviderImpl.INSTANCE;
    private static final ConfigurationsHandler secondaryConfig = ConfigurationsHandlerImpl.INSTANCE;

    private SurveyDependencies() {
    }

    public static final ConfigurationsProvider getPrimaryConfig() {
        return primaryConfig;
    }

    public static final ConfigurationsHandler getSecondaryConfig() {
        return secondaryConfig;
    }

    /**
     * Returns the same provider object as getPrimaryConfig, so submission and primary settings
     * come from one source.
     */
    public static final ConfigurationsProvider getSubmissionConfig() {
        return primaryConfig;
    }
}
