package ai.belmetor.library.model.v3Session

import ai.belmetor.library.sessionV3.providers.SessionDataProvider

/**
 * How a release build of the app is used in the session: whether it is the user's first session
 * and whether the user is logged in.
 */
internal data class ProductionUsage(
    val firstSession: Boolean,
    val userLoggedIn: Boolean,
) {
    fun toMap(dest: MutableMap<String, Any?>): MutableMap<String, Any?> {
        dest["fs"] = firstSession
        dest["li"] = userLoggedIn
        return dest
    }

    companion object {
        /**
         * Null for a debuggable build, which isn't production usage.
         */
        fun fromProvider(dataProvider: SessionDataProvider): ProductionUsage? =
            if (dataProvider.isDebuggable()) {
                null
            } else {
                ProductionUsage(dataProvider.isFirstSession(), dataProvider.isUserLoggedIn())
            }
    }
}
