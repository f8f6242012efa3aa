package app.collections;

import kotlin.jvm.internal.markers.KMutableCollection;

import java.util.AbstractQueue;
import java.util.Queue;

/**
 * Mutable queue whose size is supplied by count().
 */
public abstract class QueueSupport extends AbstractQueue implements Queue, KMutableCollection {

    protected QueueSupport() {}

    /**
     * Final and delegates to count(); AbstractQueue's addAll and clear rely on size() and poll().
     */
    @Override
    public final int size() {
        return count();
    }

	/**
	 * Returns the count of elements in this queue.
	 */
	public abstract int count();
}
