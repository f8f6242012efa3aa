package ai.belmetor.library.util.overairversion

import ai.belmetor.library.internal.sharedpreferences.corePref
import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * Keeps a code push suffix for the app version in core preferences.
 */
internal object CodePushVersionHandler : OverAirVersionHandler {

    /**
     * Uses the same preference key as ExpoVersionHandler, so the last handler to write wins. The
     * sentinel default means no version is set.
     */
    var storedCodePushVersion by corePref("ib_over_air_version", "IBG-OVER-AIR-VERSION-NOT-SET")

    // Maximum number of characters kept from a code push version.
    private const val MAX_CODE_PUSH_VERSION_CHARS: Int = 30

    /**
     * A non-blank version is trimmed, capped at 30 characters and stored together with its type.
     * Anything else resets the stored version.
     */
    override fun update(version: String?, type: Int, builtWithBelmetor: Boolean?) {
        if (version != null) {
            with(OverAirTypeStore) { version.takeIf { it.isNonBlank() } }
                ?.trimVersion()
                ?.let {
                    storeVersion(it)
                    OverAirTypeStore.storedType = type
                    // Returning here skips the reset below.
                    return
                }
        }
        // A null builtWithBelmetor counts as false, so no warning is logged. The stored type is left
        // unchanged on reset.
        resetVersion(builtWithBelmetor ?: false)
    }

    /**
     * Appends the stored code push version suffix to the given app version.
     *
     * @param version The original application version before appending the CodePush suffix.
     */
    override fun appendVersionSuffix(version: String) =
        storedCodePushVersion
            .takeUnless { it == "IBG-OVER-AIR-VERSION-NOT-SET" }?.let {
                "%s+codepush:%s".format(version, it)
            } ?: version

    /**
     * Resets [storedCodePushVersion] to its default state.
     *
     * This function is called when the version string is null, empty or blank.
     *
     * @param builtWithBelmetor Whether to log a warning about the empty version.
     */
    private fun resetVersion(builtWithBelmetor: Boolean) {
        if (builtWithBelmetor) {
            BelmetorSDKLogger.w(
                "BELMETOR-Core",
                "Code push string is empty. All sessions and reports will be sent with the default app version."
            )
        }
        storedCodePushVersion = "IBG-OVER-AIR-VERSION-NOT-SET"
    }

    /**
     * Stores the updated CodePush version in [storedCodePushVersion].
     *
     * This function is called after validating and sanitizing the version string.
     *
     * @param cleanedVersion The cleaned and validated CodePush version string.
     */
    private fun storeVersion(cleanedVersion: String) {
        storedCodePushVersion = cleanedVersion
    }

    /**
     * Trims the version string to the allowed character limit if necessary.
     *
     * This function is called to sanitize the input version string before storing.
     * It trims the string to [MAX_CODE_PUSH_VERSION_CHARS] characters if the input exceeds that limit.
     *
     * @return The trimmed version string.
     */
    private fun String.trimVersion(): String {
        // The blank check already ran, so the trimmed result is never empty.
        val trimmedVersion = this.trim()
        // For example, a 40-character version keeps its first 30 characters after whitespace is
        // removed.
        return if (trimmedVersion.length > MAX_CODE_PUSH_VERSION_CHARS) {
            BelmetorSDKLogger.w(
                "BELMETOR-Core",
                "Code push string exceeds the $MAX_CODE_PUSH_VERSION_CHARS character limit. Extra trailing characters will be trimmed."
            )
            trimmedVersion.substring(0, MAX_CODE_PUSH_VERSION_CHARS)
        } else {
            trimmedVersion
        }
    }
}
