/*
 * Immutable pair of a string key and a string value.
 */
package session.replay

class KeyValuePair(val key: String, val value: String)
