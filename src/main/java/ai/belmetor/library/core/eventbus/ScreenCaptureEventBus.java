/*
 * Keeps a single, lazily created bus for capture results, and subscribers see only the results
 * posted after they subscribe.
 */
package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.model.CaptureResult;

/**
 * The results of screen captures.
 */
public class ScreenCaptureEventBus extends EventBus<CaptureResult> {

    private static ScreenCaptureEventBus instance;

    /**
     * The lock ensures that concurrent first calls build only one bus.
     */
    public static synchronized ScreenCaptureEventBus getInstance() {
        if (instance == null) {
            instance = new ScreenCaptureEventBus();
        }
        return instance;
    }
}
