package app.collections;

/**
 * Adds no members; all behavior comes from IndexedList.
 */
public abstract class BaseList extends IndexedList {
}
