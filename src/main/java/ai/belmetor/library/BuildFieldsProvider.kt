/*
 * Reads platform build fields through calls; the version check is true for API level 34 and above.
 */
package ai.belmetor.library

import android.os.Build

internal object BuildFieldsProvider {
    fun isAtleastVersion34OrAbove(): Boolean = Build.VERSION.SDK_INT >= 34 // UPSIDE_DOWN_CAKE = Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    fun provideBuildDevice(): String? = Build.DEVICE

    fun provideBuildManufacturer(): String = Build.MANUFACTURER

    fun provideBuildVersion(): Int = Build.VERSION.SDK_INT
}
