package app.collections;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Map;

/**
 * Read-only map with an additional lookup of values by key.
 */
interface LookupMap extends Map, KMappedMarker {
    /**
     * Lookup by key, declared separately from Map.get; null-key handling is up to implementers.
     */
    Object lookup(Object key);
}
