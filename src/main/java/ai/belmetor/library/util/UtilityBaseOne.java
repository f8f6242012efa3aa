/*
 * Empty abstract base type with no members and no behaviour.
 */
package ai.belmetor.library.util;

public abstract class UtilityBaseOne {
}
