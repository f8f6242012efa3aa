/*
 * Publish/subscribe contract where Object events published are delivered to subscribed consumers
 * until they unsubscribe.
 */
package ai.belmetor.library.eventregistry;

import androidx.core.util.Consumer;

public interface EventRegistry {
    boolean subscribe(Consumer<Object> eventListener);

    boolean unsubscribe(Consumer<Object> eventListener);

    void publish(Object event);
}
