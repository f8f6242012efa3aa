/*
 * Declares an empty abstract class with no fields or methods.
 */
package ai.belmetor.commons;

public abstract class ConfigBase {
}
