/*
 * Holds two fixed key and default-value pairs behind a singleton: a crash diagnostics availability
 * flag defaulting to true, and an exit info time baseline defaulting to -1.
 */
package ai.belmetor.commons.diagnostics;

import kotlin.Pair;

public final class DiagnosticsConfig {

    public static final DiagnosticsConfig INSTANCE = new DiagnosticsConfig();

    private DiagnosticsConfig() {}

    /**
     * The pairs are static, so every getter call returns the same object.
     */
    private static final Pair crashDiagnosticsAvailable =
            new Pair<>(
                    "is_crash_diagnostics_available",
                    true
            );

    public final Pair getCrashDiagnosticsAvailable() {
        return crashDiagnosticsAvailable;
    }

    private  static final Pair osExitInfoTimeBaseline =
            new Pair(
                    "os_exit_info_time_baseline",
                    -1L
            );

    public final Pair getOsExitInfoTimeBaseline() {
        return osExitInfoTimeBaseline;
    }
}
