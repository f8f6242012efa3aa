package ai.belmetor.library.util.overairversion

/**
 * Keeps the version an over-the-air update gave the app, and adds it to the app version.
 */
internal interface OverAirVersionHandler {
    fun update(version: String?, type: Int, builtWithBelmetor: Boolean?)

    fun appendVersionSuffix(version: String): String
}
