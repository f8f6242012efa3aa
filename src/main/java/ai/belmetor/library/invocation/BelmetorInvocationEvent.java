package ai.belmetor.library.invocation;

/**
 * What the user does to invoke the SDK.
 */
public enum BelmetorInvocationEvent {
    NONE,
    SHAKE,
    FLOATING_BUTTON,
    SCREENSHOT,
    TWO_FINGER_SWIPE_LEFT,
    THREE_FINGER_SWIPE_LEFT
}
