package ai.belmetor.library.invocation;

/**
 * Switches the SDK's invocation events (shake, floating button...) on and off.
 */
public interface InvocationManagerContract {
    void switchOnInvocation();

    void switchOffInvocation();
}
