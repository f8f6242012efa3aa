package ai.belmetor.apm.di

import ai.belmetor.library.settings.SettingsManager

/**
 * Whether the SDK runs under a cross-platform SDK (any platform but native Android, code 2),
 * asked anew on every call.
 */
class CpPlatformProviderImpl : DependencyProvider<Boolean> {
    override fun invoke(): Boolean = SettingsManager.getInstance().currentPlatform != 2
}
