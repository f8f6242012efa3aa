package app.collections;

/**
 * Adds no members; all behavior comes from SizedCollection.
 */
public abstract class BaseCollection extends SizedCollection {
}
