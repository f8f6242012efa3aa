/*
 * Builds, on each invoke(), a new array of two configuration providers: the web view handler
 * created by ServiceLocator, then the app flow provider.
 */
package ai.belmetor.apm.di;

import ai.belmetor.apm.appflow.di.AppFlowDependencies;
import ai.belmetor.apm.configuration.ConfigurationProvider;

public final class ConfigurationProviders implements DependencyProvider {
    @Override
    public ConfigurationProvider[] invoke() {
        return buildProviders();
    }

    private ConfigurationProvider[] buildProviders() {
        return new ConfigurationProvider[]{
                ServiceLocator.createWebViewConfigurationHandler(),
                AppFlowDependencies.INSTANCE.getAppFlowConfigurationProvider()
        };
    }

}
