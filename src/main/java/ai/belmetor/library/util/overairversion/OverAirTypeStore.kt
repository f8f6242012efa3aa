/*
 * Persists the over-air type that handlers store after accepting a non-blank version.
 */
package ai.belmetor.library.util.overairversion

import ai.belmetor.library.internal.sharedpreferences.corePref

internal object OverAirTypeStore {

    internal var storedType by corePref("ib_over_air_type", 0)

    fun String?.isNonBlank(): Boolean = !isNullOrBlank()
}
