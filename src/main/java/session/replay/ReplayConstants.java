package session.replay;

public abstract class ReplayConstants {
    /**
     * Assigned in the static block, so this is not a compile-time constant.
     */
    public static final int ZERO;

    static {
        ZERO = 0;
        z1.f.a(1.0F, 1.0F);
    }
}
