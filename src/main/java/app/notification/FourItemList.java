package app.notification;

import compat.FixedLists;

import java.util.List;

/**
 * Utility class for creating fixed-size lists.
 */
public abstract class FourItemList {
    
    /**
     * Creates a four-item list.
     */
    public static List of(Object e1, Object e2, Object e3, Object e4) {
        // The four arguments go into the array in the order given.
        return FixedLists.of(new Object[]{e1, e2, e3, e4});
    }
}
