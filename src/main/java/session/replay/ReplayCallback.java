/*
 * Declares an interface with no methods, usable only as a marker type.
 */
package session.replay;

public interface ReplayCallback {
}
