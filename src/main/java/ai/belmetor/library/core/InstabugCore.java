package ai.belmetor.library.core;

import ai.belmetor.library.diagnostics.IBGDiagnostics;

/**
 * The SDK's internal facade: the other parts of the SDK reach the core through it.
 */
public final class InstabugCore {

    private InstabugCore() {
    }

    /**
     * Reports an error the SDK caught in itself.
     */
    public static void reportError(Throwable throwable, String message) {
        IBGDiagnostics.reportNonFatal(throwable, message);
    }
}
