package app.collections;

/**
 * Adds no members; all behavior comes from SetSupport.
 */
public abstract class BaseSet extends SetSupport {
}
