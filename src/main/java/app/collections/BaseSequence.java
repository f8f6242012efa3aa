/*
 * Package-private abstract base that adds no members to SequenceSupport.
 */
package app.collections;

abstract class BaseSequence extends SequenceSupport {
}
