/*
 * Empty final class; ReplayEventType keeps one instance of it as its companion.
 */
package session.replay;

public final class ReplayCounter {
}
