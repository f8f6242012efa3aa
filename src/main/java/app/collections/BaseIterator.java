package app.collections;

/**
 * Package-private and adds no members; behavior comes from IteratorSupport.
 */
abstract class BaseIterator extends IteratorSupport {
}
