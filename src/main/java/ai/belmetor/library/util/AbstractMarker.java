/*
 * Declares an empty abstract class with no fields, constructors or methods of its own.
 */
package ai.belmetor.library.util;

public abstract class AbstractMarker {
}
