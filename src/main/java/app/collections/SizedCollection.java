package app.collections;

import kotlin.jvm.internal.markers.KMutableCollection;

import java.util.AbstractCollection;
import java.util.Collection;

/**
 * Mutable collection whose size is supplied by count().
 */
public abstract class SizedCollection extends AbstractCollection implements Collection, KMutableCollection {

    protected SizedCollection() {}

    /**
     * Final and delegates to count(); AbstractCollection's isEmpty and toArray rely on size().
     */
    @Override
    public final int size() {
        return count();
    }

	/**
	 * Returns the count of elements in this collection.
	 */
	public abstract int count();
}
