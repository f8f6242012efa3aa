// Stand-in for Braze's user (com.braze:android-sdk-base): keeps the aliases added to it, one per label.
package com.braze

class BrazeUser internal constructor() {
    private val aliasesByLabel = LinkedHashMap<String, String>()

    /** The aliases added so far, by label. */
    val aliases: Map<String, String>
        get() = synchronized(aliasesByLabel) { LinkedHashMap(aliasesByLabel) }

    /** Adds [alias] under [label]; like Braze, a blank alias or label is refused. */
    fun addAlias(alias: String, label: String): Boolean {
        if (alias.isBlank() || label.isBlank()) return false
        synchronized(aliasesByLabel) { aliasesByLabel[label] = alias }
        return true
    }
}
