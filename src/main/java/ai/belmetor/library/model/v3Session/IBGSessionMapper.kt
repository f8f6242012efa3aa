package ai.belmetor.library.model.v3Session

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

internal object IBGSessionMapper {
    /**
     * The core event telling that the session started in the foreground, with its foreground
     * start time in microseconds.
     */
    fun getAsForegroundStartEvent(session: IBGSession): IBGSdkCoreEvent.V3Session.V3StartedInForeground =
        IBGSdkCoreEvent.V3Session.V3StartedInForeground(
            startTime = session.startTime.foregroundMicroStartTime,
            uuid = session.id,
            partialId = session.randomID,
        )
}
