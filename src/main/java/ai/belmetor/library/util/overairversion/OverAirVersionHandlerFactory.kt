package ai.belmetor.library.util.overairversion

/**
 * Picks the handler of an over-the-air update type: Expo updates for [EXPO], code push for any
 * other type.
 */
class OverAirVersionHandlerFactory {
    internal fun create(type: Int): OverAirVersionHandler =
        when (type) {
            EXPO -> ExpoVersionHandler
            else -> CodePushVersionHandler
        }

    companion object {
        const val EXPO = 2

        /**
         * The given app version with the suffix of the over-the-air version last stored, if any.
         */
        @JvmStatic
        fun appendStoredVersion(version: String): String =
            OverAirVersionHandlerFactory().create(OverAirTypeStore.storedType).appendVersionSuffix(version)
    }
}
