/*
 * Provides a static flush entry point whose body does nothing.
 */
package session.replay;

public abstract class NoOpFlusher {
    public static void flush() {
    }
}
