package ai.belmetor.library.invocation;

/**
 * Told when an invocation starts.
 */
public interface OnInvokeCallback {
    void onInvoke();
}
