package app.collections;

/**
 * Adds no members; all behavior comes from SizedSet.
 */
public abstract class BaseSet extends SizedSet {
}
