package ai.belmetor.commons.models

import java.util.UUID

/**
 * This class represents the raw data which should be available in all incidents.
 */
internal class IncidentMetadata private constructor(
    val uuid: String
) {
    object Factory {
        /**
         * Omitting uuid gives a fresh random one; JvmOverloads also exposes a no-argument create
         * to Java.
         */
        @JvmStatic
        @JvmOverloads
        fun create(uuid: String = UUID.randomUUID().toString()): IncidentMetadata {
            return IncidentMetadata(uuid)
        }
    }
}
