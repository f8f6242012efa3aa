package app.collections;

import kotlin.jvm.internal.markers.KMutableSet;

import java.util.AbstractSet;
import java.util.Set;

/**
 * Mutable set whose size is supplied by count().
 */
public abstract class SizedSet extends AbstractSet implements Set, KMutableSet {

    protected SizedSet() {}

    /**
     * Final and delegates to count(); AbstractSet's equals compares sizes through size().
     */
    @Override
    public final int size() {
        return count();
    }

	/**
	 * Returns the count of elements in this set.
	 */
	public abstract int count();
}
