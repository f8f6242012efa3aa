package ai.belmetor.library;

/**
 * Told when the SDK is dismissed.
 */
public interface OnSdkDismissCallback {
    void onSdkDismissed();

    /**
     * Told how the reporting screen was left and what kind of report it held.
     */
    default void call(String dismissType, String reportType) {
        onSdkDismissed();
    }
}
