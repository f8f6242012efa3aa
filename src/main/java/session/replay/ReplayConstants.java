package session.replay;

public abstract class ReplayConstants {
    /**
     * Assigned in the static block, so this is not a compile-time constant.
     */
    public static final int ZERO;

    /**
     * Class names of views that are never captured; none so far.
     */
    public static final java.util.Set<String> IGNORED_VIEW_CLASS_NAMES = java.util.Collections.emptySet();

    static {
        ZERO = 0;
        androidx.compose.ui.unit.DensityKt.Density(1.0F, 1.0F);
    }
}
