/*
 * Rejects any resource passed to it by always throwing IllegalArgumentException with no message.
 */
package ai.belmetor.library.sessionreplay;

public abstract class UnsupportedResourceHandler {

    public static void rejectUnsupported(Object resource) {
        throw new IllegalArgumentException();
    }
}
