package ai.belmetor.library.util.overairversion

import ai.belmetor.library.internal.sharedpreferences.corePref
import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * Same storage as CodePushVersionHandler, but with a 36-character cap and an expo suffix.
 */
internal object ExpoVersionHandler : OverAirVersionHandler {

    /**
     * Shares this key with CodePushVersionHandler. Writing here replaces any code push version.
     */
    var storedExpoVersion by corePref("ib_over_air_version", "IBG-OVER-AIR-VERSION-NOT-SET")

    // Maximum number of characters kept from an Expo version.
    private const val MAX_EXPO_VERSION_CHARS: Int = 36

    override fun update(version: String?, type: Int, builtWithBelmetor: Boolean?) {
        // isNonBlank accepts null, so a separate null check is not needed.
        with(OverAirTypeStore) { version.takeIf { it.isNonBlank() } }
            ?.trimVersion()
            ?.let {
                storeVersion(it)
                OverAirTypeStore.storedType = type
                return
            }
        // Unlike the code push handler, a reset always logs a warning. The stored type keeps its
        // previous value.
        resetVersion()
    }

    /**
     * Appends the stored Expo version suffix to the given app version.
     *
     * @param version The original application version before appending the Expo suffix.
     */
    override fun appendVersionSuffix(version: String) =
        storedExpoVersion
            .takeUnless { it == "IBG-OVER-AIR-VERSION-NOT-SET" }?.let {
                "%s+expo:%s".format(version, it)
            } ?: version

    /**
     * Resets [storedExpoVersion] to its default state.
     *
     * This function is called when the version string is null, empty or blank.
     */
    private fun resetVersion() {
        BelmetorSDKLogger.w(
            "BELMETOR-Core",
            "Expo version string is empty. All sessions and reports will be sent with the default app version"
        )
        storedExpoVersion = "IBG-OVER-AIR-VERSION-NOT-SET"
    }

    /**
     * Stores the updated Expo version in [storedExpoVersion].
     *
     * This function is called after validating and sanitizing the version string.
     *
     * @param cleanedVersion The cleaned and validated Expo version string.
     */
    private fun storeVersion(cleanedVersion: String) {
        storedExpoVersion = cleanedVersion
    }

    /**
     * Trims the version string to the allowed character limit if necessary.
     *
     * This function is called to sanitize the input version string before storing.
     * It trims the string to [MAX_EXPO_VERSION_CHARS] characters if the input exceeds that limit.
     *
     * @return The trimmed version string.
     */
    private fun String.trimVersion(): String {
        val trimmedVersion = this.trim()
        // For example, a 50-character version keeps its first 36 characters after whitespace is
        // removed.
        return if (trimmedVersion.length > MAX_EXPO_VERSION_CHARS) {
            BelmetorSDKLogger.w(
                "BELMETOR-Core",
                "Expo version string exceeds the $MAX_EXPO_VERSION_CHARS character limit. Extra trailing characters will be trimmed."
            )
            trimmedVersion.substring(0, MAX_EXPO_VERSION_CHARS)
        } else {
            trimmedVersion
        }
    }
}
