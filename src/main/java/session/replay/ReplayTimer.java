/*
 * Declares an empty final class with no fields or methods.
 */
package session.replay;

public final class ReplayTimer {
}
