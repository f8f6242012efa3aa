/*
 * Holds a compile-time constant default index of zero.
 */
package session.replay;

public abstract class ReplayDefaults {
    public static final int DEFAULT_INDEX = 0;
}
