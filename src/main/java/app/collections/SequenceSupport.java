package app.collections;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

/**
 * Sequence whose elements come from the iterator() that subclasses supply.
 */
abstract class SequenceSupport implements Sequence, KMappedMarker {
}
