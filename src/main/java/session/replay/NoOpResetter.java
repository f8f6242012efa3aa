/*
 * Provides a static reset entry point whose body does nothing.
 */
package session.replay;

public abstract class NoOpResetter {
    public static void reset() {
    }
}
