package ai.belmetor.library.util.overairversion

/**
 * Picks the handler of an over-the-air update type: Expo updates for [EXPO], code push for any
 * other type.
 */
internal class OverAirVersionHandlerFactory {
    fun create(type: Int): OverAirVersionHandler =
        when (type) {
            EXPO -> ExpoVersionHandler
            else -> CodePushVersionHandler
        }

    companion object {
        const val EXPO = 2
    }
}
