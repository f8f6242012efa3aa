package app.collections;

/**
 * Adds no members; all behavior comes from CollectionSupport.
 */
public abstract class BaseCollection extends CollectionSupport {
}
