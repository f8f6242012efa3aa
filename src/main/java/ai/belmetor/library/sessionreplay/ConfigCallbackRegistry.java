package ai.belmetor.library.sessionreplay;

import kotlin.jvm.functions.Function1;

public interface ConfigCallbackRegistry {

    /**
     * Takes a Kotlin one-argument function, declared here as a raw type.
     */
    void registerCallback(Function1 callback);
}
