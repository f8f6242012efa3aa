package ai.belmetor.commons.preferences

object SdkPreferences {
    /**
     * Whether the backend allows repro screenshots ("crashes.rsa").
     */
    @JvmStatic
    fun reproScreenshotsAvailableSpec(): PreferenceSpec<Boolean> =
        PreferenceSpec("is_repro_screenshots_available", true)
}
