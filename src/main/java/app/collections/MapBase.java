package app.collections;

import kotlin.jvm.internal.markers.KMutableMap;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Mutable map whose size and views are supplied by subclasses.
 */
public abstract class MapBase extends AbstractMap implements Map, KMutableMap {

	protected MapBase() {}

	/**
	 * Final and delegates to entries(); AbstractMap's get, containsKey and equals iterate
	 * entrySet(), so entries() must reflect the map's contents.
	 */
	@Override
	public final Set entrySet() {
		return entries();
	}

	@Override
	public final Set keySet() {
		return keyList();
	}

	/**
	 * Must agree with entries(); AbstractMap's isEmpty and equals use size().
	 */
	@Override
	public final int size() {
		return total();
	}

	@Override
	public final Collection values() {
		return valueList();
	}

	/**
	 * Returns the total number of entries in this map.
	 */
	public abstract int total();

	/**
	 * Returns a view of the keys contained in this map.
	 */
	public abstract Set keyList();

	/**
	 * Returns a view of the values contained in this map.
	 */
	public abstract Collection valueList();

	/**
	 * Returns a view of the entries contained in this map.
	 */
	public abstract Set entries();
}
