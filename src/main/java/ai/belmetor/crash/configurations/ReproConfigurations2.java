/*
 * Crash module's repro configuration type; it adds nothing to the provider contract.
 */
package ai.belmetor.crash.configurations;

import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider;

public interface ReproConfigurations2 extends ReproConfigurationsProvider {
}
