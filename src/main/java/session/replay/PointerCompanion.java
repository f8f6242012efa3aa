/*
 * Empty final class, instantiated once as the companion field of PointerType.
 */
package session.replay;

public final class PointerCompanion {
}
