package ai.belmetor.library.eventregistry;

import androidx.core.util.Consumer;

/**
 * Contract for registering Consumer listeners and publishing arbitrary event objects.
 */
public interface EventRegistry {
    boolean subscribe(Consumer<? extends Object> eventListener);

    boolean unsubscribe(Consumer<? extends Object> eventListener);

    void publish(Object event);
}
