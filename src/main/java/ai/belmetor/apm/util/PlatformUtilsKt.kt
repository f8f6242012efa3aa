/*
 * Decides cross-platform mode from the settings' platform value, preferring the context-based
 * early read over currentPlatform.
 */
package ai.belmetor.apm.util

import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.library.settings.SettingsManager

private val platform
    get() = SettingsManager.getInstance().run {
        ServiceLocator.getApplicationContext()?.let { getEarlyCurrentPlatform(it) } ?: currentPlatform
    }

internal val isCrossPlatform
    get() = platform != 2
