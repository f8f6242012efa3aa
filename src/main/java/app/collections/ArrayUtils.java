/*
 * Views an array as a fixed-size List backed by it, through Arrays.asList.
 */
package app.collections;

import java.util.Arrays;
import java.util.List;

/**
 * Array transformation utilities.
 */
 abstract class ArrayUtils {

    static List asList(Object[] values) {
        return Arrays.asList(values);
    }
}
