package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface ConfigCallbackRegistry extends ReplayStore {

    /**
     * Takes a change to apply to the session replay configurations.
     */
    void registerCallback(Function1<SessionReplayConfigurations, Unit> callback);
}
