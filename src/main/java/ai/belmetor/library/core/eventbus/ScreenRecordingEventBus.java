package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.internal.video.ScreenRecordingEvent;

/**
 * What happens to the screen recording: ticks, stop with the file, discard.
 */
public class ScreenRecordingEventBus extends EventBus<ScreenRecordingEvent> {

    private static ScreenRecordingEventBus instance;

    public static synchronized ScreenRecordingEventBus getInstance() {
        if (instance == null) {
            instance = new ScreenRecordingEventBus();
        }
        return instance;
    }
}
