package app.collections;

/**
 * Adds no members; all behavior comes from ListSupport.
 */
public abstract class BaseList extends ListSupport {
}
