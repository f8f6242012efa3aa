package ai.belmetor.library;

/**
 * Told when the SDK is dismissed.
 */
public interface OnSdkDismissCallback {
    void onSdkDismissed();
}
