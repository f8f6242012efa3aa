package session.replay;

public abstract class EmptyStateHolder {
    /**
     * One shared instance, built once during class initialization with a null first argument.
     */
    public static final zl.u emptyState = new zl.u(null, Al.v.m());
}
