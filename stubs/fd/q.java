// Stand-in for Google Play services base (Preconditions under its short name).
package fd;

public final class q {
    private q() {}

    /** checkArgument(expression, message). */
    public static void b(boolean expression, Object errorMessage) {
        if (!expression) throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    /** checkNotNull(reference, message). */
    public static <T> T n(T reference, Object errorMessage) {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }
}
