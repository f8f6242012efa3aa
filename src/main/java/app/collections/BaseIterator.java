package app.collections;

/**
 * Package-private and adds no members; behavior comes from StatefulIterator.
 */
abstract class BaseIterator extends StatefulIterator {
}
