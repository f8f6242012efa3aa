/*
 * Declares the ANR settings contract: on/off and reporting switches, a timeout, log toggling and
 * an early-ANR check, on top of the repro settings it inherits.
 */
package ai.belmetor.anr.configuration;

import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider;

public interface AnrConfigurations extends ReproConfigurationsProvider {

    void setTimeout(long value);

    boolean isEnabled();

    void setEnabled(boolean isEnabled);

    long getTimeout();

    void setLogsEnabled(boolean isEnabled);

    void setAnrReportingEnabled(boolean enabled);

    boolean isAnrReportingEnabled();

    boolean isEarlyAnrEnabled();

}
