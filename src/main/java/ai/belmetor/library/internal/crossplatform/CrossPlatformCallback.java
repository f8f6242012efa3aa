/*
 * Callback with a single no-argument change notification.
 */
package ai.belmetor.library.internal.crossplatform;

public interface CrossPlatformCallback {
    void notifyChanged();
}
