/*
 * Declares an empty abstract base type with no fields or methods.
 */
package app.ids;

public abstract class BaseHolder {
}
