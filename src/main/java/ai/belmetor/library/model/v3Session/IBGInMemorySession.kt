package ai.belmetor.library.model.v3Session

import ai.belmetor.library.sessionV3.di.SessionDependencies
import ai.belmetor.library.sessionV3.providers.SessionDataProvider
import java.util.UUID

/**
 * An in-memory representation of an IBG session.
 *
 */
internal data class IBGInMemorySession(
    /**
     *  The start time of the session.
     */
    val startTime: StartTime,

    /**
     *  The unique identifier of the session.
     */
    val id: String,

    /**
     *  The random session identifier.
     */
    val randomID: UInt,
) {
    /**
     *  Factory object of [IBGInMemorySession]
     */
    internal companion object Factory {
        /**
         *  Creates an [IBGInMemorySession] using the given SessionEvent
         *  and the randomID data provider.
         */
        fun create(
            event: SessionEvent.StartEvent,
            dataProvider: SessionDataProvider = SessionDependencies.sessionDataProvider
        ) = IBGInMemorySession(
            startTime = StartTime.fromSessionEvent(event),
            id = UUID.randomUUID().toString(),
            randomID = dataProvider.randomID.toUInt()
        )
    }
}
