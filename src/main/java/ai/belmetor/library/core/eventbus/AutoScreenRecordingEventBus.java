package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.internal.video.ScreenRecordingServiceAction;

/**
 * Commands to the auto screen recording (stop and delete, stop and keep).
 */
public class AutoScreenRecordingEventBus extends EventBus<ScreenRecordingServiceAction.CustomeActions> {

    private static AutoScreenRecordingEventBus instance;

    public static synchronized AutoScreenRecordingEventBus getInstance() {
        if (instance == null) {
            instance = new AutoScreenRecordingEventBus();
        }
        return instance;
    }
}
