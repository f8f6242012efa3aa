package ai.belmetor.library;

/**
 * Told when the SDK is invoked.
 */
public interface OnSdkInvokedCallback {
    void onSdkInvoked();
}
