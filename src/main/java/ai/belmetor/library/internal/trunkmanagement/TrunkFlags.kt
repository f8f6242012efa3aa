/*
 * Declares an empty singleton object with no members.
 */
package ai.belmetor.library.internal.trunkmanagement

object TrunkFlags
