package ai.belmetor.library.invocation.util;

/**
 * The corner the video recording button sits in.
 */
public enum BelmetorVideoRecordingButtonPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
