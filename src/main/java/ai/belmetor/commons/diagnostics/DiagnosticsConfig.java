package ai.belmetor.commons.diagnostics;

import prefs.GestureTarget;
import prefs.PairUtils;

public final class DiagnosticsConfig {

    /**
     * Single shared instance; the private constructor keeps other code from creating more.
     */
    public static final DiagnosticsConfig INSTANCE = new DiagnosticsConfig();

    private DiagnosticsConfig() {}

    /**
     * Key is_crash_diagnostics_available with default true; callers read it only through the
     * getter.
     */
    private static final GestureTarget crashDiagnosticsAvailable =
            PairUtils.create(
                    "is_crash_diagnostics_available",
                    true
            );

    public final GestureTarget getCrashDiagnosticsAvailable() {
        return crashDiagnosticsAvailable;
    }

    /**
     * Key os_exit_info_time_baseline with default -1L, exposed through getOsExitInfoTimeBaseline.
     */
    private  static final GestureTarget osExitInfoTimeBaseline =
            new GestureTarget(
                    "os_exit_info_time_baseline",
                    -1L
            );

    public final GestureTarget getOsExitInfoTimeBaseline() {
        return osExitInfoTimeBaseline;
    }
}
