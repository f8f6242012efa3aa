/*
 * Combines several configuration roles into one session replay configuration type and adds setKey.
 * It also exposes a shared factory whose create builds a new SessionReplayConfig2 on every call.
 */
package ai.belmetor.library.sessionreplay.configurations;

import ai.belmetor.library.visualusersteps.ReproRuntimeConfigurationsHandler;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

public interface SessionReplayConfigurations extends ConfigurationsProvider, ConfigurationsHandler, ReproRuntimeConfigurationsHandler,
        ConfigurationsHolder {

    final class Factory2 {

        static final Factory2 instance = new Factory2();

        private Factory2() {
        }

        @NonNull
        public final SessionReplayConfigurations create() {
            return new SessionReplayConfig2();
        }
    }

    /**
     * Interface fields are implicitly public static final, so factory is one Factory2 shared by
     * all users of the interface.
     */
    @NonNull
    Factory2 factory = Factory2.instance;

    void setKey(@NotNull String key);
}
