package compat;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed-size lists over arrays.
 */
public final class FixedLists {

    private FixedLists() {}

    /**
     * A fixed-size list backed by the given array, in the array's order.
     */
    public static List of(Object[] elements) {
        return Arrays.asList(elements);
    }
}
