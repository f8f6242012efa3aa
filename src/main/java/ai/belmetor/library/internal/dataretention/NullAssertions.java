/*
 * Throws ClassCastException for any non-null reference; null passes silently.
 */
package ai.belmetor.library.internal.dataretention;

public abstract class NullAssertions {
    public static void assertNull(Object nullReference) {
        if (nullReference != null) {
            throw new ClassCastException();
        }
    }
}
