package app.collections;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

/**
 * Lazy-evaluating iterator that computes elements on demand.
 *
 * <p>Subclasses implement computeNext() and fetch items one at a time. The state machine ensures
 * correct behavior for hasNext() and next() calls in any order.
 */
public abstract class StatefulIterator implements Iterator, KMappedMarker {
    /**
     * State 0 means no value computed yet, READY a value waiting, DONE exhausted, and 3
     * computeNext running or failed.
     */
    private static final int READY = 1;
    private static final int DONE = 2;
    private int state;

    private Object nextValue;

    /**
     * Compute the next value in the iteration. Call setNext(Object) with the next value. Call done() when
     * there are no more values.
     */
    protected abstract void computeNext();

    /**
     * Mark the iterator as completed. After calling this method, all future calls to hasNext() will
     * return false.
     */
    protected final void done() {
        state = DONE;
    }

    /**
     * Set the next value to return. After calling this method, the next call to hasNext() will return
     * true, and next() will return the given value.
     *
     * @param value the next value
     */
    protected final void setNext(Object value) {
        nextValue = value;
        state = READY;
    }

    private boolean tryToComputeNext() {
        // state 3 marks a failed computation until computeNext() sets another state
        state = 3;
        // If computeNext throws or sets neither state, state stays 3 and later hasNext calls throw
        // IllegalArgumentException.
        computeNext();
        return state == READY;
    }

    @Override
    public boolean hasNext() {
        return switch (state) {
            case DONE -> false;
            case READY -> true;
            // Computes lazily, so repeated hasNext calls compute only once per element.
            case 0 -> tryToComputeNext();
            default -> throw new IllegalArgumentException("hasNext called when the iterator is in the FAILED state.");
        };
    }

    @Override
    public Object next() {
        if (state == READY) {
            // Reset to 0 so the following hasNext or next computes a fresh value.
            state = 0;
            return nextValue;
        }
        // DONE state: throw immediately without computing
        if (state == DONE) {
            throw new java.util.NoSuchElementException();
        }
        // Initial or failed state: try to compute the next value
        if (tryToComputeNext()) {
            state = 0;
            return nextValue;
        }
        throw new java.util.NoSuchElementException();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
