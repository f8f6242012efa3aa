// Stand-in for Google Play services base (Preconditions).
package com.google.android.gms.common.internal;

public final class Preconditions {
    private Preconditions() {}

    /** checkArgument(expression, message). */
    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    /** checkNotNull(reference, message). */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }
}
