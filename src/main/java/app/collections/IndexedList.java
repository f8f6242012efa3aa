package app.collections;

import kotlin.jvm.internal.markers.KMutableList;

import java.util.AbstractList;
import java.util.List;

/**
 * Mutable list whose size and removal by index are supplied by subclasses.
 */
public abstract class IndexedList extends AbstractList implements List, KMutableList {

    protected IndexedList() {}

    /**
     * Final and delegates to count(); AbstractList's iteration and equals rely on size().
     */
    @Override
    public final int size() {
        return count();
    }
    
    /**
     * Removes the element at the specified index and returns it.
     */
    @Override
    public final Object remove(int index) {
        // Removal is left entirely to elementAt, so the subclass must actually remove the element
        // and return it.
        return elementAt(index);
    }

	/**
	 * Returns the count of elements in this list.
	 */
	public abstract int count();
	
	/**
	 * Removes the element at the specified index and returns it; called by remove(int).
	 */
	public abstract Object elementAt(int index);
}
