package ai.belmetor.library.invocation.util;

/**
 * The screen edge the floating button sticks to.
 */
public enum BelmetorFloatingButtonEdge {
    LEFT,
    RIGHT
}
