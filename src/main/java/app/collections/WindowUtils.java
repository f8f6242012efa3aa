/*
 * Validates windowing parameters, throwing IllegalArgumentException when size or step is zero or
 * negative.
 */
package app.collections;

/**
 * Utility methods for windowed collections.
 */
public abstract class WindowUtils {

    public static final void checkSizeAndStep(int size, int step) {
        if (size <= 0 || step <= 0) {
            // Equal bad values, such as size 0 and step 0, get the shorter single-value message.
            String message = size != step 
                ? "Both size " + size + " and step " + step + " must be greater than zero."
                : "size " + size + " must be greater than zero.";
            throw new IllegalArgumentException(message.toString());
        }
    }
}
